/*
 * Action that carries no data and reports itself as CLOSE.
 */
package com.bratenor.ui.base.dialog.ugm.actions;

public class UgmWebViewCloseAction extends UgmWebViewAction {

    @Override
    public UgmAction getAction() {
        return UgmAction.CLOSE;
    }

}
