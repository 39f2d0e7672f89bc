/*
 * Abstract callback whose single method receives a result Bundle.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import android.os.Bundle;

abstract class ResultCallback{

    public abstract void onResult(Bundle result);

}
