/*
 * Holds parallel lookup tables that map a language code to the string resources for a label, a
 * message and a button. Nested holders give short names to the browser's view, layout and drawable
 * resource ids. A code's position in languageCodes is the index used in all three id arrays.
 */
package com.solsatra.ingamebrowser;

import com.solsatra.android.GloftAN2P.GameResourceIds;
import com.solsatra.android.GloftAN2P.ResDrawables;
import com.solsatra.android.GloftAN2P.ResViewIds;
import com.solsatra.android.GloftAN2P.ResLayouts;

abstract class LocaleResources {
    /**
     * Each of the 25 codes selects the entry at the same index in labelIds, messageIds and
     * buttonIds, so all four arrays must keep the same length and order. For example, "JA" is
     * index 18, and index 18 of labelIds is labelJp.
     */
    static final String[] languageCodes = {"EN", "FR", "DE", "IT", "SP", "JP", "KR", "CN", "BR", "RU", "TR", "AR", "TH", "ID", "VI", "ZT", "PL", "ES", "JA", "KO", "ZH", "PT", "ZH-HANS", "ZH-HANT", "HI"};
    
    /**
     * Some codes share resources. ES uses SP, JA uses JP, KO uses KR, ZH and ZH-HANS use CN, PT
     * uses BR, and ZH-HANT uses ZT. messageIds and buttonIds follow the same pattern.
     */
    static final int[] labelIds = {GameResourceIds.labelEn,    GameResourceIds.labelFr,    GameResourceIds.labelDe,    GameResourceIds.labelIt,
                                                GameResourceIds.labelSp,GameResourceIds.labelJp,   GameResourceIds.labelKr,   GameResourceIds.labelCn,
                                                GameResourceIds.labelBr,GameResourceIds.labelRu,   GameResourceIds.labelTr,   GameResourceIds.labelAr,
                                                GameResourceIds.labelTh,GameResourceIds.labelId,   GameResourceIds.labelVi,   GameResourceIds.labelZt,
                                                GameResourceIds.labelPl,GameResourceIds.labelSp,GameResourceIds.labelJp, GameResourceIds.labelKr,
                                                GameResourceIds.labelCn,GameResourceIds.labelBr,GameResourceIds.labelCn, GameResourceIds.labelZt,
                                                GameResourceIds.labelHi};

    /**
     * Same index order as labelIds, including the shared entries for the aliased codes.
     */
    static final int[] messageIds = {GameResourceIds.messageEn,  GameResourceIds.messageFr,  GameResourceIds.messageDe,  GameResourceIds.messageIt,
                                                 GameResourceIds.messageSp, GameResourceIds.messageJp, GameResourceIds.messageKr, GameResourceIds.messageCn,
                                                 GameResourceIds.messageBr, GameResourceIds.messageRu, GameResourceIds.messageTr, GameResourceIds.messageAr,
                                                 GameResourceIds.messageTh, GameResourceIds.messageId, GameResourceIds.messageVi, GameResourceIds.messageZt,
                                                 GameResourceIds.messagePl, GameResourceIds.messageSp, GameResourceIds.messageJp,GameResourceIds.messageKr,
                                                 GameResourceIds.messageCn, GameResourceIds.messageBr,GameResourceIds.messageCn, GameResourceIds.messageZt,
                                                 GameResourceIds.messageHi};

    /**
     * Same index order as labelIds and messageIds.
     */
    static final int[] buttonIds ={           GameResourceIds.buttonEn,GameResourceIds.buttonFr,GameResourceIds.buttonDe,GameResourceIds.buttonIt,
                                                 GameResourceIds.buttonSp,GameResourceIds.buttonJp,GameResourceIds.buttonKr,GameResourceIds.buttonCn,
                                                 GameResourceIds.buttonBr,GameResourceIds.buttonRu,GameResourceIds.buttonTr,GameResourceIds.buttonAr,
                                                 GameResourceIds.buttonTh,GameResourceIds.buttonId,GameResourceIds.buttonVi,GameResourceIds.buttonZt,
                                                 GameResourceIds.buttonPl,GameResourceIds.buttonSp,GameResourceIds.buttonJp,GameResourceIds.buttonKr,
                                                 GameResourceIds.buttonCn,GameResourceIds.buttonBr,GameResourceIds.buttonCn,GameResourceIds.buttonZt,
                                                 GameResourceIds.buttonHi};



    /**
     * Renames the browser layout's view ids so browser code does not reference the game's resource
     * class directly.
     */
    abstract static class ViewIds {
        static final int closeButtonId = ResViewIds.browserCloseButton;
        static final int titleId = ResViewIds.browserTitle;
        static final int iconId = ResViewIds.browserIcon;
        static final int progressId = ResViewIds.browserProgress;
        static final int messageId = ResViewIds.browserMessage;
        static final int imageId = ResViewIds.browserImage;
    }

    /**
     * Two layout choices for the browser screen, a main one and an alternative one.
     */
    abstract static class LayoutIds {
        static final int layoutMain = ResLayouts.browserMainLayout;
        static final int layoutAlt = ResLayouts.browserAltLayout;
    }

    /**
     * Image shown when no other drawable is set.
     */
    abstract static class DrawableIds {
        static final int defaultDrawableId = ResDrawables.browserDefaultImage;
    }
}
