/*
 * Runs a game's runtime-permission request as an activity that shows only dialogs, then hands a
 * result code back to the caller. onCreate stores the instance in the static activity field and
 * calls startPermissionFlow, which picks a string row by language and filters the requested names
 * down to those that are missing and enabled by UtilsWrapper flags; it then shows an explanation
 * or retry dialog, or finishes. Dialog buttons either finish with a result or call
 * requestPermissions. The answer arrives in onRequestPermissionsResult, which updates
 * UtilsWrapper's permission flags and stored denial marks, and checkAndRequest then chooses the
 * next dialog or finishes. The dialog task classes read the static fields activity, languageIndex,
 * stringIds and pendingPermissions, so these must be set before any dialog is shown.
 */
package com.solsatra.android.GloftAN2P;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class GamePermission
        extends Activity {
    /**
     * Language codes in the same order as the rows of stringIds, so the index found here is the
     * row used for every dialog text; for example ES_LATAM is index 16 and selects the es_latam
     * row. Adding a language means adding a code here and a row at the same position.
     */
    public static String languageCodes[] = {"EN", "FR", "DE", "IT", "SP", "JP", "KR", "BR", "PT", "RU", "PL", "TR", "AR", "TH", "VI", "SC", "ES_LATAM", "CN"};
    /**
     * The running instance, set in onCreate before the flow starts. The dialog code, including the
     * separate task classes, posts through its runOnUiThread and reads strings and drawables from
     * it.
     */
    public static Activity activity = null;
    public static boolean dialogShown = false;
    /**
     * Requested permissions left after filterMissingPermissions with option 0 in
     * startPermissionFlow; checkAndRequest and the dialogs filter it again later to see what is
     * still missing.
     */
    public static String[] pendingPermissions;
    /**
     * Set to true by the explanation dialog's confirm buttons and reset to false in onCreate.
     */
    public static boolean permissionGranted = false;
    /**
     * Row of stringIds for the current run, chosen in startPermissionFlow; 0, the EN row, is the
     * fallback.
     */
    public static int languageIndex = 0;
    // One row per entry of languageCodes, one column per dialog text
    public static int stringIds[][] = {
            {ResStrings.en_explanation_confirm, ResStrings.en_cancel, ResStrings.en_text_2, ResStrings.en_rationale_confirm, ResStrings.en_required_title, ResStrings.en_text_5, ResStrings.en_text_6, ResStrings.en_text_7, ResStrings.en_text_8, ResStrings.en_text_9, ResStrings.en_text_10, ResStrings.en_required_message, ResStrings.en_explanation_phone, ResStrings.en_explanation_storage, ResStrings.en_explanation_location, ResStrings.en_explanation_sms, ResStrings.en_explanation_accounts, ResStrings.en_explanation_footer, ResStrings.en_rationale_phone, ResStrings.en_rationale_storage, ResStrings.en_rationale_location, ResStrings.en_rationale_sms, ResStrings.en_rationale_accounts, ResStrings.en_rationale_footer, ResStrings.en_back_toast, ResStrings.en_retry_phone, ResStrings.en_retry_storage, ResStrings.en_retry_location, ResStrings.en_retry_sms, ResStrings.en_retry_accounts, ResStrings.en_title, ResStrings.en_retry_confirm, ResStrings.en_text_32, ResStrings.en_explanation_camera, ResStrings.en_rationale_camera, ResStrings.en_retry_camera, ResStrings.en_explanation_phone_sms, ResStrings.en_rationale_phone_sms, ResStrings.en_retry_phone_sms, ResStrings.en_text_39, ResStrings.en_text_40, ResStrings.en_text_41, ResStrings.en_text_42, ResStrings.en_text_43, ResStrings.en_phone_sms_title, ResStrings.en_required_phone_sms_title},
            {ResStrings.fr_explanation_confirm, ResStrings.fr_cancel, ResStrings.fr_text_2, ResStrings.fr_rationale_confirm, ResStrings.fr_required_title, ResStrings.fr_text_5, ResStrings.fr_text_6, ResStrings.fr_text_7, ResStrings.fr_text_8, ResStrings.fr_text_9, ResStrings.fr_text_10, ResStrings.fr_required_message, ResStrings.fr_explanation_phone, ResStrings.fr_explanation_storage, ResStrings.fr_explanation_location, ResStrings.fr_explanation_sms, ResStrings.fr_explanation_accounts, ResStrings.fr_explanation_footer, ResStrings.fr_rationale_phone, ResStrings.fr_rationale_storage, ResStrings.fr_rationale_location, ResStrings.fr_rationale_sms, ResStrings.fr_rationale_accounts, ResStrings.fr_rationale_footer, ResStrings.fr_back_toast, ResStrings.fr_retry_phone, ResStrings.fr_retry_storage, ResStrings.fr_retry_location, ResStrings.fr_retry_sms, ResStrings.fr_retry_accounts, ResStrings.fr_title, ResStrings.fr_retry_confirm, ResStrings.fr_text_32, ResStrings.fr_explanation_camera, ResStrings.fr_rationale_camera, ResStrings.fr_retry_camera, ResStrings.fr_explanation_phone_sms, ResStrings.fr_rationale_phone_sms, ResStrings.fr_retry_phone_sms, ResStrings.fr_text_39, ResStrings.fr_text_40, ResStrings.fr_text_41, ResStrings.fr_text_42, ResStrings.fr_text_43, ResStrings.fr_phone_sms_title, ResStrings.fr_required_phone_sms_title},
            {ResStrings.de_explanation_confirm, ResStrings.de_cancel, ResStrings.de_text_2, ResStrings.de_rationale_confirm, ResStrings.de_required_title, ResStrings.de_text_5, ResStrings.de_text_6, ResStrings.de_text_7, ResStrings.de_text_8, ResStrings.de_text_9, ResStrings.de_text_10, ResStrings.de_required_message, ResStrings.de_explanation_phone, ResStrings.de_explanation_storage, ResStrings.de_explanation_location, ResStrings.de_explanation_sms, ResStrings.de_explanation_accounts, ResStrings.de_explanation_footer, ResStrings.de_rationale_phone, ResStrings.de_rationale_storage, ResStrings.de_rationale_location, ResStrings.de_rationale_sms, ResStrings.de_rationale_accounts, ResStrings.de_rationale_footer, ResStrings.de_back_toast, ResStrings.de_retry_phone, ResStrings.de_retry_storage, ResStrings.de_retry_location, ResStrings.de_retry_sms, ResStrings.de_retry_accounts, ResStrings.de_title, ResStrings.de_retry_confirm, ResStrings.de_text_32, ResStrings.de_explanation_camera, ResStrings.de_rationale_camera, ResStrings.de_retry_camera, ResStrings.de_explanation_phone_sms, ResStrings.de_rationale_phone_sms, ResStrings.de_retry_phone_sms, ResStrings.de_text_39, ResStrings.de_text_40, ResStrings.de_text_41, ResStrings.de_text_42, ResStrings.de_text_43, ResStrings.de_phone_sms_title, ResStrings.de_required_phone_sms_title},
            {ResStrings.it_explanation_confirm, ResStrings.it_cancel, ResStrings.it_text_2, ResStrings.it_rationale_confirm, ResStrings.it_required_title, ResStrings.it_text_5, ResStrings.it_text_6, ResStrings.it_text_7, ResStrings.it_text_8, ResStrings.it_text_9, ResStrings.it_text_10, ResStrings.it_required_message, ResStrings.it_explanation_phone, ResStrings.it_explanation_storage, ResStrings.it_explanation_location, ResStrings.it_explanation_sms, ResStrings.it_explanation_accounts, ResStrings.it_explanation_footer, ResStrings.it_rationale_phone, ResStrings.it_rationale_storage, ResStrings.it_rationale_location, ResStrings.it_rationale_sms, ResStrings.it_rationale_accounts, ResStrings.it_rationale_footer, ResStrings.it_back_toast, ResStrings.it_retry_phone, ResStrings.it_retry_storage, ResStrings.it_retry_location, ResStrings.it_retry_sms, ResStrings.it_retry_accounts, ResStrings.it_title, ResStrings.it_retry_confirm, ResStrings.it_text_32, ResStrings.it_explanation_camera, ResStrings.it_rationale_camera, ResStrings.it_retry_camera, ResStrings.it_explanation_phone_sms, ResStrings.it_rationale_phone_sms, ResStrings.it_retry_phone_sms, ResStrings.it_text_39, ResStrings.it_text_40, ResStrings.it_text_41, ResStrings.it_text_42, ResStrings.it_text_43, ResStrings.it_phone_sms_title, ResStrings.it_required_phone_sms_title},
            {ResStrings.sp_explanation_confirm, ResStrings.sp_cancel, ResStrings.sp_text_2, ResStrings.sp_rationale_confirm, ResStrings.sp_required_title, ResStrings.sp_text_5, ResStrings.sp_text_6, ResStrings.sp_text_7, ResStrings.sp_text_8, ResStrings.sp_text_9, ResStrings.sp_text_10, ResStrings.sp_required_message, ResStrings.sp_explanation_phone, ResStrings.sp_explanation_storage, ResStrings.sp_explanation_location, ResStrings.sp_explanation_sms, ResStrings.sp_explanation_accounts, ResStrings.sp_explanation_footer, ResStrings.sp_rationale_phone, ResStrings.sp_rationale_storage, ResStrings.sp_rationale_location, ResStrings.sp_rationale_sms, ResStrings.sp_rationale_accounts, ResStrings.sp_rationale_footer, ResStrings.sp_back_toast, ResStrings.sp_retry_phone, ResStrings.sp_retry_storage, ResStrings.sp_retry_location, ResStrings.sp_retry_sms, ResStrings.sp_retry_accounts, ResStrings.sp_title, ResStrings.sp_retry_confirm, ResStrings.sp_text_32, ResStrings.sp_explanation_camera, ResStrings.sp_rationale_camera, ResStrings.sp_retry_camera, ResStrings.sp_explanation_phone_sms, ResStrings.sp_rationale_phone_sms, ResStrings.sp_retry_phone_sms, ResStrings.sp_text_39, ResStrings.sp_text_40, ResStrings.sp_text_41, ResStrings.sp_text_42, ResStrings.sp_text_43, ResStrings.sp_phone_sms_title, ResStrings.sp_required_phone_sms_title},
            {ResStrings.jp_explanation_confirm, ResStrings.jp_cancel, ResStrings.jp_text_2, ResStrings.jp_rationale_confirm, ResStrings.jp_required_title, ResStrings.jp_text_5, ResStrings.jp_text_6, ResStrings.jp_text_7, ResStrings.jp_text_8, ResStrings.jp_text_9, ResStrings.jp_text_10, ResStrings.jp_required_message, ResStrings.jp_explanation_phone, ResStrings.jp_explanation_storage, ResStrings.jp_explanation_location, ResStrings.jp_explanation_sms, ResStrings.jp_explanation_accounts, ResStrings.jp_explanation_footer, ResStrings.jp_rationale_phone, ResStrings.jp_rationale_storage, ResStrings.jp_rationale_location, ResStrings.jp_rationale_sms, ResStrings.jp_rationale_accounts, ResStrings.jp_rationale_footer, ResStrings.jp_back_toast, ResStrings.jp_retry_phone, ResStrings.jp_retry_storage, ResStrings.jp_retry_location, ResStrings.jp_retry_sms, ResStrings.jp_retry_accounts, ResStrings.jp_title, ResStrings.jp_retry_confirm, ResStrings.jp_text_32, ResStrings.jp_explanation_camera, ResStrings.jp_rationale_camera, ResStrings.jp_retry_camera, ResStrings.jp_explanation_phone_sms, ResStrings.jp_rationale_phone_sms, ResStrings.jp_retry_phone_sms, ResStrings.jp_text_39, ResStrings.jp_text_40, ResStrings.jp_text_41, ResStrings.jp_text_42, ResStrings.jp_text_43, ResStrings.jp_phone_sms_title, ResStrings.jp_required_phone_sms_title},
            {ResStrings.kr_explanation_confirm, ResStrings.kr_cancel, ResStrings.kr_text_2, ResStrings.kr_rationale_confirm, ResStrings.kr_required_title, ResStrings.kr_text_5, ResStrings.kr_text_6, ResStrings.kr_text_7, ResStrings.kr_text_8, ResStrings.kr_text_9, ResStrings.kr_text_10, ResStrings.kr_required_message, ResStrings.kr_explanation_phone, ResStrings.kr_explanation_storage, ResStrings.kr_explanation_location, ResStrings.kr_explanation_sms, ResStrings.kr_explanation_accounts, ResStrings.kr_explanation_footer, ResStrings.kr_rationale_phone, ResStrings.kr_rationale_storage, ResStrings.kr_rationale_location, ResStrings.kr_rationale_sms, ResStrings.kr_rationale_accounts, ResStrings.kr_rationale_footer, ResStrings.kr_back_toast, ResStrings.kr_retry_phone, ResStrings.kr_retry_storage, ResStrings.kr_retry_location, ResStrings.kr_retry_sms, ResStrings.kr_retry_accounts, ResStrings.kr_title, ResStrings.kr_retry_confirm, ResStrings.kr_text_32, ResStrings.kr_explanation_camera, ResStrings.kr_rationale_camera, ResStrings.kr_retry_camera, ResStrings.kr_explanation_phone_sms, ResStrings.kr_rationale_phone_sms, ResStrings.kr_retry_phone_sms, ResStrings.kr_text_39, ResStrings.kr_text_40, ResStrings.kr_text_41, ResStrings.kr_text_42, ResStrings.kr_text_43, ResStrings.kr_phone_sms_title, ResStrings.kr_required_phone_sms_title},
            {ResStrings.br_explanation_confirm, ResStrings.br_cancel, ResStrings.br_text_2, ResStrings.br_rationale_confirm, ResStrings.br_required_title, ResStrings.br_text_5, ResStrings.br_text_6, ResStrings.br_text_7, ResStrings.br_text_8, ResStrings.br_text_9, ResStrings.br_text_10, ResStrings.br_required_message, ResStrings.br_explanation_phone, ResStrings.br_explanation_storage, ResStrings.br_explanation_location, ResStrings.br_explanation_sms, ResStrings.br_explanation_accounts, ResStrings.br_explanation_footer, ResStrings.br_rationale_phone, ResStrings.br_rationale_storage, ResStrings.br_rationale_location, ResStrings.br_rationale_sms, ResStrings.br_rationale_accounts, ResStrings.br_rationale_footer, ResStrings.br_back_toast, ResStrings.br_retry_phone, ResStrings.br_retry_storage, ResStrings.br_retry_location, ResStrings.br_retry_sms, ResStrings.br_retry_accounts, ResStrings.br_title, ResStrings.br_retry_confirm, ResStrings.br_text_32, ResStrings.br_explanation_camera, ResStrings.br_rationale_camera, ResStrings.br_retry_camera, ResStrings.br_explanation_phone_sms, ResStrings.br_rationale_phone_sms, ResStrings.br_retry_phone_sms, ResStrings.br_text_39, ResStrings.br_text_40, ResStrings.br_text_41, ResStrings.br_text_42, ResStrings.br_text_43, ResStrings.br_phone_sms_title, ResStrings.br_required_phone_sms_title},
            {ResStrings.pt_explanation_confirm, ResStrings.pt_cancel, ResStrings.pt_text_2, ResStrings.pt_rationale_confirm, ResStrings.pt_required_title, ResStrings.pt_text_5, ResStrings.pt_text_6, ResStrings.pt_text_7, ResStrings.pt_text_8, ResStrings.pt_text_9, ResStrings.pt_text_10, ResStrings.pt_required_message, ResStrings.pt_explanation_phone, ResStrings.pt_explanation_storage, ResStrings.pt_explanation_location, ResStrings.pt_explanation_sms, ResStrings.pt_explanation_accounts, ResStrings.pt_explanation_footer, ResStrings.pt_rationale_phone, ResStrings.pt_rationale_storage, ResStrings.pt_rationale_location, ResStrings.pt_rationale_sms, ResStrings.pt_rationale_accounts, ResStrings.pt_rationale_footer, ResStrings.pt_back_toast, ResStrings.pt_retry_phone, ResStrings.pt_retry_storage, ResStrings.pt_retry_location, ResStrings.pt_retry_sms, ResStrings.pt_retry_accounts, ResStrings.pt_title, ResStrings.pt_retry_confirm, ResStrings.pt_text_32, ResStrings.pt_explanation_camera, ResStrings.pt_rationale_camera, ResStrings.pt_retry_camera, ResStrings.pt_explanation_phone_sms, ResStrings.pt_rationale_phone_sms, ResStrings.pt_retry_phone_sms, ResStrings.pt_text_39, ResStrings.pt_text_40, ResStrings.pt_text_41, ResStrings.pt_text_42, ResStrings.pt_text_43, ResStrings.pt_phone_sms_title, ResStrings.pt_required_phone_sms_title},
            {ResStrings.ru_explanation_confirm, ResStrings.ru_cancel, ResStrings.ru_text_2, ResStrings.ru_rationale_confirm, ResStrings.ru_required_title, ResStrings.ru_text_5, ResStrings.ru_text_6, ResStrings.ru_text_7, ResStrings.ru_text_8, ResStrings.ru_text_9, ResStrings.ru_text_10, ResStrings.ru_required_message, ResStrings.ru_explanation_phone, ResStrings.ru_explanation_storage, ResStrings.ru_explanation_location, ResStrings.ru_explanation_sms, ResStrings.ru_explanation_accounts, ResStrings.ru_explanation_footer, ResStrings.ru_rationale_phone, ResStrings.ru_rationale_storage, ResStrings.ru_rationale_location, ResStrings.ru_rationale_sms, ResStrings.ru_rationale_accounts, ResStrings.ru_rationale_footer, ResStrings.ru_back_toast, ResStrings.ru_retry_phone, ResStrings.ru_retry_storage, ResStrings.ru_retry_location, ResStrings.ru_retry_sms, ResStrings.ru_retry_accounts, ResStrings.ru_title, ResStrings.ru_retry_confirm, ResStrings.ru_text_32, ResStrings.ru_explanation_camera, ResStrings.ru_rationale_camera, ResStrings.ru_retry_camera, ResStrings.ru_explanation_phone_sms, ResStrings.ru_rationale_phone_sms, ResStrings.ru_retry_phone_sms, ResStrings.ru_text_39, ResStrings.ru_text_40, ResStrings.ru_text_41, ResStrings.ru_text_42, ResStrings.ru_text_43, ResStrings.ru_phone_sms_title, ResStrings.ru_required_phone_sms_title},
            {ResStrings.pl_explanation_confirm, ResStrings.pl_cancel, ResStrings.pl_text_2, ResStrings.pl_rationale_confirm, ResStrings.pl_required_title, ResStrings.pl_text_5, ResStrings.pl_text_6, ResStrings.pl_text_7, ResStrings.pl_text_8, ResStrings.pl_text_9, ResStrings.pl_text_10, ResStrings.pl_required_message, ResStrings.pl_explanation_phone, ResStrings.pl_explanation_storage, ResStrings.pl_explanation_location, ResStrings.pl_explanation_sms, ResStrings.pl_explanation_accounts, ResStrings.pl_explanation_footer, ResStrings.pl_rationale_phone, ResStrings.pl_rationale_storage, ResStrings.pl_rationale_location, ResStrings.pl_rationale_sms, ResStrings.pl_rationale_accounts, ResStrings.pl_rationale_footer, ResStrings.pl_back_toast, ResStrings.pl_retry_phone, ResStrings.pl_retry_storage, ResStrings.pl_retry_location, ResStrings.pl_retry_sms, ResStrings.pl_retry_accounts, ResStrings.pl_title, ResStrings.pl_retry_confirm, ResStrings.pl_text_32, ResStrings.pl_explanation_camera, ResStrings.pl_rationale_camera, ResStrings.pl_retry_camera, ResStrings.pl_explanation_phone_sms, ResStrings.pl_rationale_phone_sms, ResStrings.pl_retry_phone_sms, ResStrings.pl_text_39, ResStrings.pl_text_40, ResStrings.pl_text_41, ResStrings.pl_text_42, ResStrings.pl_text_43, ResStrings.pl_phone_sms_title, ResStrings.pl_required_phone_sms_title},
            {ResStrings.tr_explanation_confirm, ResStrings.tr_cancel, ResStrings.tr_text_2, ResStrings.tr_rationale_confirm, ResStrings.tr_required_title, ResStrings.tr_text_5, ResStrings.tr_text_6, ResStrings.tr_text_7, ResStrings.tr_text_8, ResStrings.tr_text_9, ResStrings.tr_text_10, ResStrings.tr_required_message, ResStrings.tr_explanation_phone, ResStrings.tr_explanation_storage, ResStrings.tr_explanation_location, ResStrings.tr_explanation_sms, ResStrings.tr_explanation_accounts, ResStrings.tr_explanation_footer, ResStrings.tr_rationale_phone, ResStrings.tr_rationale_storage, ResStrings.tr_rationale_location, ResStrings.tr_rationale_sms, ResStrings.tr_rationale_accounts, ResStrings.tr_rationale_footer, ResStrings.tr_back_toast, ResStrings.tr_retry_phone, ResStrings.tr_retry_storage, ResStrings.tr_retry_location, ResStrings.tr_retry_sms, ResStrings.tr_retry_accounts, ResStrings.tr_title, ResStrings.tr_retry_confirm, ResStrings.tr_text_32, ResStrings.tr_explanation_camera, ResStrings.tr_rationale_camera, ResStrings.tr_retry_camera, ResStrings.tr_explanation_phone_sms, ResStrings.tr_rationale_phone_sms, ResStrings.tr_retry_phone_sms, ResStrings.tr_text_39, ResStrings.tr_text_40, ResStrings.tr_text_41, ResStrings.tr_text_42, ResStrings.tr_text_43, ResStrings.tr_phone_sms_title, ResStrings.tr_required_phone_sms_title},
            {ResStrings.ar_explanation_confirm, ResStrings.ar_cancel, ResStrings.ar_text_2, ResStrings.ar_rationale_confirm, ResStrings.ar_required_title, ResStrings.ar_text_5, ResStrings.ar_text_6, ResStrings.ar_text_7, ResStrings.ar_text_8, ResStrings.ar_text_9, ResStrings.ar_text_10, ResStrings.ar_required_message, ResStrings.ar_explanation_phone, ResStrings.ar_explanation_storage, ResStrings.ar_explanation_location, ResStrings.ar_explanation_sms, ResStrings.ar_explanation_accounts, ResStrings.ar_explanation_footer, ResStrings.ar_rationale_phone, ResStrings.ar_rationale_storage, ResStrings.ar_rationale_location, ResStrings.ar_rationale_sms, ResStrings.ar_rationale_accounts, ResStrings.ar_rationale_footer, ResStrings.ar_back_toast, ResStrings.ar_retry_phone, ResStrings.ar_retry_storage, ResStrings.ar_retry_location, ResStrings.ar_retry_sms, ResStrings.ar_retry_accounts, ResStrings.ar_title, ResStrings.ar_retry_confirm, ResStrings.ar_text_32, ResStrings.ar_explanation_camera, ResStrings.ar_rationale_camera, ResStrings.ar_retry_camera, ResStrings.ar_explanation_phone_sms, ResStrings.ar_rationale_phone_sms, ResStrings.ar_retry_phone_sms, ResStrings.ar_text_39, ResStrings.ar_text_40, ResStrings.ar_text_41, ResStrings.ar_text_42, ResStrings.ar_text_43, ResStrings.ar_phone_sms_title, ResStrings.ar_required_phone_sms_title},
            {ResStrings.th_explanation_confirm, ResStrings.th_cancel, ResStrings.th_text_2, ResStrings.th_rationale_confirm, ResStrings.th_required_title, ResStrings.th_text_5, ResStrings.th_text_6, ResStrings.th_text_7, ResStrings.th_text_8, ResStrings.th_text_9, ResStrings.th_text_10, ResStrings.th_required_message, ResStrings.th_explanation_phone, ResStrings.th_explanation_storage, ResStrings.th_explanation_location, ResStrings.th_explanation_sms, ResStrings.th_explanation_accounts, ResStrings.th_explanation_footer, ResStrings.th_rationale_phone, ResStrings.th_rationale_storage, ResStrings.th_rationale_location, ResStrings.th_rationale_sms, ResStrings.th_rationale_accounts, ResStrings.th_rationale_footer, ResStrings.th_back_toast, ResStrings.th_retry_phone, ResStrings.th_retry_storage, ResStrings.th_retry_location, ResStrings.th_retry_sms, ResStrings.th_retry_accounts, ResStrings.th_title, ResStrings.th_retry_confirm, ResStrings.th_text_32, ResStrings.th_explanation_camera, ResStrings.th_rationale_camera, ResStrings.th_retry_camera, ResStrings.th_explanation_phone_sms, ResStrings.th_rationale_phone_sms, ResStrings.th_retry_phone_sms, ResStrings.th_text_39, ResStrings.th_text_40, ResStrings.th_text_41, ResStrings.th_text_42, ResStrings.th_text_43, ResStrings.th_phone_sms_title, ResStrings.th_required_phone_sms_title},
            {ResStrings.vi_explanation_confirm, ResStrings.vi_cancel, ResStrings.vi_text_2, ResStrings.vi_rationale_confirm, ResStrings.vi_required_title, ResStrings.vi_text_5, ResStrings.vi_text_6, ResStrings.vi_text_7, ResStrings.vi_text_8, ResStrings.vi_text_9, ResStrings.vi_text_10, ResStrings.vi_required_message, ResStrings.vi_explanation_phone, ResStrings.vi_explanation_storage, ResStrings.vi_explanation_location, ResStrings.vi_explanation_sms, ResStrings.vi_explanation_accounts, ResStrings.vi_explanation_footer, ResStrings.vi_rationale_phone, ResStrings.vi_rationale_storage, ResStrings.vi_rationale_location, ResStrings.vi_rationale_sms, ResStrings.vi_rationale_accounts, ResStrings.vi_rationale_footer, ResStrings.vi_back_toast, ResStrings.vi_retry_phone, ResStrings.vi_retry_storage, ResStrings.vi_retry_location, ResStrings.vi_retry_sms, ResStrings.vi_retry_accounts, ResStrings.vi_title, ResStrings.vi_retry_confirm, ResStrings.vi_text_32, ResStrings.vi_explanation_camera, ResStrings.vi_rationale_camera, ResStrings.vi_retry_camera, ResStrings.vi_explanation_phone_sms, ResStrings.vi_rationale_phone_sms, ResStrings.vi_retry_phone_sms, ResStrings.vi_text_39, ResStrings.vi_text_40, ResStrings.vi_text_41, ResStrings.vi_text_42, ResStrings.vi_text_43, ResStrings.vi_phone_sms_title, ResStrings.vi_required_phone_sms_title},
            {ResStrings.sc_explanation_confirm, ResStrings.sc_cancel, ResStrings.sc_text_2, ResStrings.sc_rationale_confirm, ResStrings.sc_required_title, ResStrings.sc_text_5, ResStrings.sc_text_6, ResStrings.sc_text_7, ResStrings.sc_text_8, ResStrings.sc_text_9, ResStrings.sc_text_10, ResStrings.sc_required_message, ResStrings.sc_explanation_phone, ResStrings.sc_explanation_storage, ResStrings.sc_explanation_location, ResStrings.sc_explanation_sms, ResStrings.sc_explanation_accounts, ResStrings.sc_explanation_footer, ResStrings.sc_rationale_phone, ResStrings.sc_rationale_storage, ResStrings.sc_rationale_location, ResStrings.sc_rationale_sms, ResStrings.sc_rationale_accounts, ResStrings.sc_rationale_footer, ResStrings.sc_back_toast, ResStrings.sc_retry_phone, ResStrings.sc_retry_storage, ResStrings.sc_retry_location, ResStrings.sc_retry_sms, ResStrings.sc_retry_accounts, ResStrings.sc_title, ResStrings.sc_retry_confirm, ResStrings.sc_text_32, ResStrings.sc_explanation_camera, ResStrings.sc_rationale_camera, ResStrings.sc_retry_camera, ResStrings.sc_explanation_phone_sms, ResStrings.sc_rationale_phone_sms, ResStrings.sc_retry_phone_sms, ResStrings.sc_text_39, ResStrings.sc_text_40, ResStrings.sc_text_41, ResStrings.sc_text_42, ResStrings.sc_text_43, ResStrings.sc_phone_sms_title, ResStrings.sc_required_phone_sms_title},
            {ResStrings.es_latam_explanation_confirm, ResStrings.es_latam_cancel, ResStrings.es_latam_text_2, ResStrings.es_latam_rationale_confirm, ResStrings.es_latam_required_title, ResStrings.es_latam_text_5, ResStrings.es_latam_text_6, ResStrings.es_latam_text_7, ResStrings.es_latam_text_8, ResStrings.es_latam_text_9, ResStrings.es_latam_text_10, ResStrings.es_latam_required_message, ResStrings.es_latam_explanation_phone, ResStrings.es_latam_explanation_storage, ResStrings.es_latam_explanation_location, ResStrings.es_latam_explanation_sms, ResStrings.es_latam_explanation_accounts, ResStrings.es_latam_explanation_footer, ResStrings.es_latam_rationale_phone, ResStrings.es_latam_rationale_storage, ResStrings.es_latam_rationale_location, ResStrings.es_latam_rationale_sms, ResStrings.es_latam_rationale_accounts, ResStrings.es_latam_rationale_footer, ResStrings.es_latam_back_toast, ResStrings.es_latam_retry_phone, ResStrings.es_latam_retry_storage, ResStrings.es_latam_retry_location, ResStrings.es_latam_retry_sms, ResStrings.es_latam_retry_accounts, ResStrings.es_latam_title, ResStrings.es_latam_retry_confirm, ResStrings.es_latam_text_32, ResStrings.es_latam_explanation_camera, ResStrings.es_latam_rationale_camera, ResStrings.es_latam_retry_camera, ResStrings.es_latam_explanation_phone_sms, ResStrings.es_latam_rationale_phone_sms, ResStrings.es_latam_retry_phone_sms, ResStrings.es_latam_text_39, ResStrings.es_latam_text_40, ResStrings.es_latam_text_41, ResStrings.es_latam_text_42, ResStrings.es_latam_text_43, ResStrings.es_latam_phone_sms_title, ResStrings.es_latam_required_phone_sms_title},
            {ResStrings.cn_explanation_confirm, ResStrings.cn_cancel, ResStrings.cn_text_2, ResStrings.cn_rationale_confirm, ResStrings.cn_required_title, ResStrings.cn_text_5, ResStrings.cn_text_6, ResStrings.cn_text_7, ResStrings.cn_text_8, ResStrings.cn_text_9, ResStrings.cn_text_10, ResStrings.cn_required_message, ResStrings.cn_explanation_phone, ResStrings.cn_explanation_storage, ResStrings.cn_explanation_location, ResStrings.cn_explanation_sms, ResStrings.cn_explanation_accounts, ResStrings.cn_explanation_footer, ResStrings.cn_rationale_phone, ResStrings.cn_rationale_storage, ResStrings.cn_rationale_location, ResStrings.cn_rationale_sms, ResStrings.cn_rationale_accounts, ResStrings.cn_rationale_footer, ResStrings.cn_back_toast, ResStrings.cn_retry_phone, ResStrings.cn_retry_storage, ResStrings.cn_retry_location, ResStrings.cn_retry_sms, ResStrings.cn_retry_accounts, ResStrings.cn_title, ResStrings.cn_retry_confirm, ResStrings.cn_text_32, ResStrings.cn_explanation_camera, ResStrings.cn_rationale_camera, ResStrings.cn_retry_camera, ResStrings.cn_explanation_phone_sms, ResStrings.cn_rationale_phone_sms, ResStrings.cn_retry_phone_sms, ResStrings.cn_text_39, ResStrings.cn_text_40, ResStrings.cn_text_41, ResStrings.cn_text_42, ResStrings.cn_text_43, ResStrings.cn_phone_sms_title, ResStrings.cn_required_phone_sms_title},
    };

    /**
     * Returns false as soon as one entry both carries the stored denial mark written by
     * onRequestPermissionsResult and gets no rationale from shouldShowRequestPermissionRationale.
     * It returns true otherwise, including for an empty array; the array must be non-null.
     */
    public boolean nonePermanentlyDenied(String[] deniedPermissions) {

        for (int i = 0; i < deniedPermissions.length; i++) {
            // Worked case: CAMERA denied earlier has the mark true, so if the platform now offers
            // no rationale for it, this returns false and callers show the explanation dialog
            // instead of asking again. A mark of false, such as after a grant, never makes this
            // return false for that entry.
            boolean permDenied = UtilsWrapper.getPreferenceBoolean("game_permission_denied", false, deniedPermissions[i]);
            if (!shouldShowRequestPermissionRationale(deniedPermissions[i]) && permDenied) {
                return false;
            }
        }

        return true;
    }

    /**
     * Decides the next step after a permission answer from what in pendingPermissions is still
     * missing and enabled. If none of it is permanently denied the rationale dialog follows,
     * otherwise the explanation dialog; with nothing left the activity returns RESULT_OK.
     */
    public void checkAndRequest() {

        // Option 0 keeps a missing permission whose UtilsWrapper flag is at least 1; null means
        // nothing is left.
        String deniedPermissions[] = filterMissingPermissions(pendingPermissions, 0);
        if (deniedPermissions != null) {

            if (nonePermanentlyDenied(deniedPermissions)) {

                // No missing permission is permanently denied, so the system prompt can still be
                // shown again.
                showRationaleDialog(deniedPermissions);
            } else {

                // At least one is permanently denied, so the explanation dialog is shown instead
                // of a new request.
                showExplanationDialog(deniedPermissions);
            }
        } else {

            // Nothing left to ask for: the caller gets RESULT_OK.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Returns the entries of permissions that checkSelfPermission reports as not granted and whose
     * UtilsWrapper flag is above option, in input order; names other than the six handled ones are
     * dropped and duplicates are kept. Returns null, not an empty array, when nothing qualifies,
     * when permissions is null, or when an exception is thrown. Example: with
     * storagePermissionFlag 1 and storage missing, option 0 returns it (1 > 0) while option 1 does
     * not (1 > 1 is false).
     */
    public String[] filterMissingPermissions(String permissions[], int option) {
        List missingPermissions = new ArrayList();
        try {
            if (permissions != null) {

                for (String permission : permissions) {

                    // Only ungranted permissions reach the name checks below, so a granted one is
                    // never returned, whatever its flag.
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

                        // Each check compares the exact manifest name and adds the same literal;
                        // the six names differ, so at most one branch matches per entry.
                        if (permission.equals("android.permission.READ_PHONE_STATE") && UtilsWrapper.phonePermissionFlag > option) {
                            missingPermissions.add("android.permission.READ_PHONE_STATE");
                        }
                        if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") && UtilsWrapper.storagePermissionFlag > option) {
                            missingPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                        }
                        if (permission.equals("android.permission.ACCESS_COARSE_LOCATION") && UtilsWrapper.locationPermissionFlag > option) {
                            missingPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
                        }
                        if (permission.equals("android.permission.SEND_SMS") && UtilsWrapper.sendSmsPermissionFlag > option) {
                            missingPermissions.add("android.permission.SEND_SMS");
                        }
                        if (permission.equals("android.permission.GET_ACCOUNTS") && UtilsWrapper.accountsPermissionFlag > option) {
                            missingPermissions.add("android.permission.GET_ACCOUNTS");
                        }
                        if (permission.equals("android.permission.CAMERA") && UtilsWrapper.cameraPermissionFlag > option) {
                            missingPermissions.add("android.permission.CAMERA");
                        }
                    }
                }
            }

            if (missingPermissions.size() > 0) {
                return (String[]) missingPermissions.toArray(new String[missingPermissions.size()]);
            } else {
                return null;
            }
        } catch (Exception exception) {
            // Failures are logged and reported as null, which callers treat the same as nothing
            // missing.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Builds and shows the rationale dialog through RationaleDialogTask on the UI thread; when the
     * caller is already on that thread, runOnUiThread runs the task at once.
     */
    public void showRationaleDialog(String permissions[]) {
        activity.runOnUiThread(new RationaleDialogTask(this, permissions));
    }

    /**
     * Same pattern for RetryDialogTask, whose only visible button asks for the permissions again.
     */
    public void showRetryDialog(String permissions[]) {
        activity.runOnUiThread(new RetryDialogTask(this, permissions));
    }

    /**
     * Shows the dialog for permissions the user can no longer be asked for. A second filter of
     * pendingPermissions with option 1 picks the variant. If anything is still missing at that
     * level, a required-style dialog with a fixed message (column 11) appears, whose buttons
     * finish with 0 or -2. Otherwise a per-permission explanation plus footer appears, whose
     * buttons finish with 1 or RESULT_OK.
     */
    public void showExplanationDialog(String permissions[]) {

        activity.runOnUiThread(new Runnable() {

            public void run() {
                // Option 1 keeps only missing permissions whose UtilsWrapper flag is 2 or more;
                // the result picks the dialog variant below.
                String requiredPermissions[] = filterMissingPermissions(pendingPermissions, 1);
                // Declared final so the key listeners below can capture it; column 24 is the
                // back_toast text.
                final String toastText = activity.getString(stringIds[languageIndex][24]);
                // Create view for dialog main title
                TextView titleTV = new TextView(activity);
                // Title view styled here and handed to the builder as its custom title; its text
                // is set per variant below.
                titleTV.setBackgroundColor(Color.GRAY);
                titleTV.setPadding(10, 10, 10, 10);
                titleTV.setGravity(Gravity.CENTER);
                titleTV.setTextColor(Color.WHITE);
                titleTV.setTextSize(20);

                String explanationMsg = "";
                // When phone and SMS were requested together, the message covers the pair. It
                // names only the one not held (column 12 for phone, 15 for SMS), or uses column 36
                // when neither is held; if both are held nothing is added here.
                if (UtilsWrapper.smsAndPhonePermissionRequested) {
                    if (UtilsWrapper.hasPhonePermission || UtilsWrapper.hasSendSmsPermission) {
                        // One permission granted and one permission denied
                        if (!UtilsWrapper.hasPhonePermission) {
                            explanationMsg += activity.getString(stringIds[languageIndex][12]);
                        } else if (!UtilsWrapper.hasSendSmsPermission) {
                            explanationMsg += activity.getString(stringIds[languageIndex][15]);
                        }
                    } else {
                        // two permissions denied 
                        explanationMsg += activity.getString(stringIds[languageIndex][36]);
                    }
                } else {

                    // Otherwise one text per entry in input order, from columns 12 to 16 and 33,
                    // each followed by a blank line; for example [WRITE_EXTERNAL_STORAGE, CAMERA]
                    // gives column 13, blank line, column 33, blank line.
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                            explanationMsg += activity.getString(stringIds[languageIndex][12]);
                        }
                        if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            explanationMsg += activity.getString(stringIds[languageIndex][13]);
                        }
                        if (permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                            explanationMsg += activity.getString(stringIds[languageIndex][14]);
                        }
                        if (permissions[i].equals("android.permission.SEND_SMS")) {
                            explanationMsg += activity.getString(stringIds[languageIndex][15]);
                        }
                        if (permissions[i].equals("android.permission.GET_ACCOUNTS")) {
                            explanationMsg += activity.getString(stringIds[languageIndex][16]);
                        }
                        if (permissions[i].equals("android.permission.CAMERA")) {
                            explanationMsg += activity.getString(stringIds[languageIndex][33]);
                        }
                        // The separator is added for every entry, even one whose name matched none
                        // of the checks above.
                        explanationMsg += "\n\n";
                    }
                }

                // Non-null means some permission enabled at level 2 or above is still missing.
                if (requiredPermissions != null) {
                    titleTV.setText(activity.getString(stringIds[languageIndex][4]));
                    // Replaces rather than extends the per-permission text built above, so this
                    // variant shows column 11 as its message.
                    explanationMsg = activity.getString(stringIds[languageIndex][11]);

                    // The builder buttons match the outcomes wired to the layout buttons further
                    // down: confirm sets permissionGranted and finishes with 0, and cancel
                    // finishes with -2.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                            .setPositiveButton(activity.getString(stringIds[languageIndex][0]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    permissionGranted = true;
                                    setResult(0);
                                    finish();
                                }
                            })
                            .setNegativeButton(activity.getString(stringIds[languageIndex][1]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(-2);
                                    finish();
                                }
                            });

                    dialogBuilder.setIcon(activity.getDrawable(ResDrawables.permissionIcon));
                    dialogBuilder.setCustomTitle(titleTV);
                    dialogBuilder.setMessage(explanationMsg);

                    Dialog mAlertDialog = dialogBuilder.create();
                    // Cancel and outside-touch dismissal are off and the key listener consumes
                    // keys, so the dialog can only be left through its buttons.
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.setCanceledOnTouchOutside(false);
                    // Returning true for every key consumes it; back additionally shows the
                    // column-24 toast, so back does not close the dialog.
                    mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                    });
                    mAlertDialog.show();
                    // show must come before this call: the dialog's content exists only once it is
                    // shown, and setContentView then swaps in the permissionDialog layout whose
                    // views are looked up and filled below.
                    mAlertDialog.setContentView(ResLayouts.permissionDialog);
                    // These ids must exist in ResLayouts.permissionDialog. Otherwise findViewById
                    // returns null and the next call throws.
                    TextView dialogCustomTitle = (TextView) mAlertDialog.findViewById(ResViewIds.permissionTitle);
                    dialogCustomTitle.setText(activity.getString(stringIds[languageIndex][4]));

                    // A phone or SMS entry anywhere in permissions switches the title to column
                    // 45.
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals("android.permission.READ_PHONE_STATE") || permissions[i].equals("android.permission.SEND_SMS")) {
                            dialogCustomTitle.setText(activity.getString(stringIds[languageIndex][45]));
                        }
                    }

                    // The layout's message view shows the same text that was given to the builder.
                    TextView explanationTextView = (TextView) mAlertDialog.findViewById(ResViewIds.permissionMessage);
                    explanationTextView.setText(explanationMsg);

                    ImageView imageBoxView = (ImageView) mAlertDialog.findViewById(ResViewIds.permissionImage);
                    // This variant hides the layout's image view.
                    imageBoxView.setVisibility(View.GONE);

                    Button negativeButton = (Button) mAlertDialog.findViewById(ResViewIds.permissionNegative);
                    negativeButton.setText(activity.getString(stringIds[languageIndex][1]));
                    // Decline on the layout finishes with -2, the same as the builder's cancel.
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            setResult(-2);
                            finish();
                        }
                    });

                    Button positiveButton = (Button) mAlertDialog.findViewById(ResViewIds.permissionPositive);
                    positiveButton.setText(activity.getString(stringIds[languageIndex][0]));
                    // Confirm sets permissionGranted and finishes with 0, which is the value of
                    // RESULT_CANCELED.
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            permissionGranted = true;
                            setResult(0);
                            finish();
                        }
                    });
                } else {
                    // Nothing is missing at option-1 level: the title is column 30, and the
                    // per-permission text gets the column-17 footer after a blank line.
                    titleTV.setText(activity.getString(stringIds[languageIndex][30]));
                    explanationMsg += "\n\n" + activity.getString(stringIds[languageIndex][17]);

                    // Here confirm sets permissionGranted and finishes with 1, and cancel finishes
                    // with RESULT_OK.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                            .setPositiveButton(activity.getString(stringIds[languageIndex][0]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    permissionGranted = true;
                                    setResult(1);
                                    finish();
                                }
                            })
                            .setNegativeButton(activity.getString(stringIds[languageIndex][1]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            });

                    dialogBuilder.setIcon(activity.getDrawable(ResDrawables.permissionIcon));
                    dialogBuilder.setCustomTitle(titleTV);
                    dialogBuilder.setMessage(explanationMsg);

                    Dialog mAlertDialog = dialogBuilder.create();
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.setCanceledOnTouchOutside(false);
                    mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                    });
                    mAlertDialog.show();
                    mAlertDialog.setContentView(ResLayouts.permissionDialog);
                    TextView dialogCustomTitle = (TextView) mAlertDialog.findViewById(ResViewIds.permissionTitle);
                    dialogCustomTitle.setText(activity.getString(stringIds[languageIndex][30]));

                    // The title becomes column 44 if permissions holds phone or SMS, before the
                    // reset below.
                    for (int j = 0; j < permissions.length; j++) {
                        if (permissions[j].equals("android.permission.READ_PHONE_STATE") || permissions[j].equals("android.permission.SEND_SMS")) {
                            dialogCustomTitle.setText(activity.getString(stringIds[languageIndex][44]));
                        }
                    }
                    TextView explanationTextView = (TextView) mAlertDialog.findViewById(ResViewIds.permissionMessage);
                    explanationTextView.setText(explanationMsg);

                    ImageView imageBoxView = (ImageView) mAlertDialog.findViewById(ResViewIds.permissionImage);
                    imageBoxView.setVisibility(View.GONE);

                    Button negativeButton = (Button) mAlertDialog.findViewById(ResViewIds.permissionNegative);
                    negativeButton.setText(activity.getString(stringIds[languageIndex][1]));

                    // Sets the title again after the pass above, so the title shown in this
                    // variant ends as column 4, or column 45 from the next loop when phone or SMS
                    // is present.
                    dialogCustomTitle.setText(activity.getString(stringIds[languageIndex][4]));

                    for (int k = 0; k < permissions.length; k++) {
                        if (permissions[k].equals("android.permission.READ_PHONE_STATE") || permissions[k].equals("android.permission.SEND_SMS")) {
                            dialogCustomTitle.setText(activity.getString(stringIds[languageIndex][45]));
                        }
                    }

                    // Decline here returns RESULT_OK, unlike the -2 of the other variant.
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });

                    Button positiveButton = (Button) mAlertDialog.findViewById(ResViewIds.permissionPositive);
                    positiveButton.setText(activity.getString(stringIds[languageIndex][0]));
                    // Confirm returns 1, the value of RESULT_FIRST_USER, and sets
                    // permissionGranted.
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            permissionGranted = true;
                            setResult(1);
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Entry point from onCreate. It resolves languageIndex and stores the filtered request in
     * pendingPermissions. If something missing is permanently denied it shows the explanation
     * dialog; otherwise it shows the retry dialog if nothing in the full input is permanently
     * denied, or finishes with RESULT_OK. A null array returns at once, with no dialog and no
     * finish.
     */
    public void startPermissionFlow(String permissions[]) {

        if (permissions != null) {

            String deviceLanguage = "EN";
            try {
                // A language saved under save_game_language takes precedence over the device
                // locale; only ZH and ZT are remapped for it, to SC and CN, and other values are
                // only upper-cased.
                String langCode = UtilsWrapper.getPreferenceString("save_game_language", "", getPackageName());
                if (langCode != null && !langCode.equals("")) {
                    deviceLanguage = langCode.toUpperCase();
                    if (deviceLanguage.equals("ZH")) {
                        deviceLanguage = "SC";
                    }
                    if (deviceLanguage.equals("ZT")) {
                        deviceLanguage = "CN";
                    }
                } else {
                    // Device locale codes are mapped to the codes in languageCodes; for example ko
                    // becomes KR and ja becomes JP.
                    deviceLanguage = UtilsWrapper.getDeviceLanguage().toUpperCase();
                    if (deviceLanguage.equals("KO")) {
                        deviceLanguage = "KR";
                    }
                    if (deviceLanguage.equals("JA")) {
                        deviceLanguage = "JP";
                    }
                    if (deviceLanguage.equals("ZH")) {
                        // Chinese splits by country: TW gives CN (row 17), and any other country
                        // gives SC (row 15).
                        deviceLanguage = UtilsWrapper.getDeviceCountry().toUpperCase().equals("TW") ? "CN" : "SC";
                    }
                    if (deviceLanguage.equals("ES")) {
                        // Spanish splits by country: ES gives SP (row 4), and any other, such as
                        // MX, gives ES_LATAM (row 16); EC also maps to ES_LATAM.
                        deviceLanguage = UtilsWrapper.getDeviceCountry().toUpperCase().equals("ES") ? "SP" : "ES_LATAM";
                    }
                    if (deviceLanguage.equals("EC")) {
                        deviceLanguage = "ES_LATAM";
                    }
                    if (deviceLanguage.equals("PT")) {
                        // Portuguese gives BR (row 7) for country BR and PT (row 8) elsewhere.
                        deviceLanguage = UtilsWrapper.getDeviceCountry().toUpperCase().equals("BR") ? "BR" : "PT";
                    }
                }

            } catch (Exception ex) {
                // Any exception thrown while resolving falls back to EN.
                deviceLanguage = "EN";
            }

            // Exact, case-sensitive match against the upper-cased code; a code with no row, such
            // as NL, leaves -1, which is replaced by the EN row below.
            languageIndex = -1;
            for (int i = 0; i < languageCodes.length; i++) {
                if (deviceLanguage.equals(languageCodes[i])) {
                    languageIndex = i;
                    break;
                }
            }
            if (languageIndex == -1) {
                languageIndex = 0;
            }

            // Only permissions that are missing and enabled at option 0 are kept; null means none.
            pendingPermissions = filterMissingPermissions(permissions, 0);

            // Permanently denied entries can no longer be requested, so they go straight to the
            // explanation dialog.
            if (pendingPermissions != null && !nonePermanentlyDenied(pendingPermissions)) {
                showExplanationDialog(pendingPermissions);
            } else {
                // Reached when nothing was kept or nothing kept is permanently denied; this test
                // runs on the full input array, not the filtered one, and that full array is what
                // the retry dialog receives.
                if (nonePermanentlyDenied(permissions)) {
                    showRetryDialog(permissions);
                } else {
                    // Reached when some input entry is permanently denied but no kept one is, for
                    // example an entry whose UtilsWrapper flag is 0.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }
    }

    /**
     * Runs the flow only while UtilsWrapper.permissionRequestPending is set; otherwise it
     * relaunches the app's MainActivity in a new task.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UtilsWrapper.permissionRequestPending) {

            // Must come before startPermissionFlow, because the dialog code posts through
            // activity.runOnUiThread and reads its strings from it.
            activity = this;
            // The requested manifest names come from the launching intent's permission
            // string-array extra; getExtras must not be null.
            startPermissionFlow(getIntent().getExtras().getStringArray("permission"));

            // Reset after the flow starts. onCreate runs on the UI thread, so the dialog is built
            // at once, and its buttons, which set this to true, only run on later clicks.
            permissionGranted = false;
        } else {
            Intent intent = new Intent();
            intent.putExtra("StartFromOutMem", "Yes");
            intent.setClassName(getPackageName(), getPackageName() + ".MainActivity");
            // NEW_TASK with CLEAR_TASK removes the existing task's activities before MainActivity
            // starts, so MainActivity becomes the task root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
            finish();
            onDestroy();
            return;
        }
    }

    /**
     * The result goes back to the caller's activity: UtilsWrapper.checkAndRequestPermission, which
     * waits while permissionRequestPending is true, goes on.
     */
    @Override
    public void finish() {
        super.finish();
        // Each result path in these files ends through this override, including the dialog
        // listeners via task.owner.finish, so the pending flag is cleared on every exit.
        UtilsWrapper.permissionRequestPending = false;
    }

    /**
     * Records the answer for each of the six handled names: the matching UtilsWrapper has-flag,
     * and a stored denial mark under the permission name that nonePermanentlyDenied reads later.
     * Example: [READ_PHONE_STATE, CAMERA] answered [GRANTED, DENIED] sets hasPhonePermission true
     * and hasCameraPermission false, with marks false and true. If CAMERA is in
     * pendingPermissions, checkAndRequest then finds it still missing and shows the rationale
     * dialog while the platform offers a rationale, or the explanation dialog once it does not.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean followUpRequested = false;

        // permissions and grantResults are parallel arrays; the request code is not read, since
        // every request here uses 0.
        for (int i = 0; i < permissions.length; i++) {

            if (permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    UtilsWrapper.hasPhonePermission = true;
                } else {
                    UtilsWrapper.hasPhonePermission = false;
                }
                // The mark is the negation of the flag, so a later grant clears an earlier denial.
                UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasPhonePermission, permissions[i]);
            }
            if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    UtilsWrapper.hasStoragePermission = true;

                    // Above N_MR1 means API 26 and later, where the platform grants permissions
                    // one by one rather than for a whole group, so the read permission is
                    // requested on its own.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        String permList[] = new String[1];
                        permList[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
                        requestPermissions(permList, 0x00);
                        // The follow-up's names match none of the six branches, so when its result
                        // comes back this stays false and checkAndRequest runs then.
                        followUpRequested = true;
                        // Set when the request is made, before the user answers it.
                        UtilsWrapper.hasReadStoragePermission = true;
                    }
                } else {
                    UtilsWrapper.hasStoragePermission = false;
                }
                UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasStoragePermission, permissions[i]);
            }
            if (permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    UtilsWrapper.hasLocationPermission = true;
                } else {
                    UtilsWrapper.hasLocationPermission = false;
                }
                UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasLocationPermission, permissions[i]);
            }
            if (permissions[i].equals("android.permission.SEND_SMS")) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    UtilsWrapper.hasSendSmsPermission = true;

                    // The same follow-up for SMS: READ_SMS and RECEIVE_SMS are requested together
                    // on API 26 and later, and both flags are set at request time.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        String permList[] = new String[2];
                        permList[0] = Manifest.permission.READ_SMS;
                        permList[1] = Manifest.permission.RECEIVE_SMS;
                        requestPermissions(permList, 0x00);
                        followUpRequested = true;
                        UtilsWrapper.hasReadSmsPermission = true;
                        UtilsWrapper.hasReceiveSmsPermission = true;
                    }
                } else {
                    UtilsWrapper.hasSendSmsPermission = false;
                }
                UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasSendSmsPermission, permissions[i]);
            }
            if (permissions[i].equals("android.permission.GET_ACCOUNTS")) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    UtilsWrapper.hasAccountsPermission = true;
                } else {
                    UtilsWrapper.hasAccountsPermission = false;
                }
                UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasAccountsPermission, permissions[i]);
            }
            if (permissions[i].equals("android.permission.CAMERA")) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    UtilsWrapper.hasCameraPermission = true;
                } else {
                    UtilsWrapper.hasCameraPermission = false;
                }
                UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasCameraPermission, permissions[i]);
            }
        }
        // Decides the next dialog from the updated state, or finishes; after a follow-up request,
        // its own result comes back here and decides.
        if (!followUpRequested)
            checkAndRequest();
        return;
    }
}
