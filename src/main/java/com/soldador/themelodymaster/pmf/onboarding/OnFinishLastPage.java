/*
 * Declares a single callback, onNext, with no arguments and no result.
 */
package com.soldador.themelodymaster.pmf.onboarding;

public interface OnFinishLastPage {
    void onNext();
}
