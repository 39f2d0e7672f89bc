package com.solsatra.android.GloftAN2P.solsatra.update;

import android.os.Bundle;

abstract class UpdateBaseActivity{

    public abstract void onCreate(Bundle savedInstanceState);

}
