/*
 * Action that carries no data and reports itself as CLEAR.
 */
package com.bratenor.ui.base.dialog.ugm.actions;

public class UgmWebViewClearAction extends UgmWebViewAction {

    @Override
    public UgmAction getAction() {
        return UgmAction.CLEAR;
    }

}
