/*
 * Tag action that maps its tag string to a WeFiUgmDomain constant once, in the constructor, and
 * returns that constant from getDomain.
 */
package com.bratenor.ui.base.dialog.ugm.actions;

import com.bratenor.sdk.common.WeFiUgmDomain;

public class UgmWebViewTagAction extends UgmWebViewAction {

    private WeFiUgmDomain domain;

    public UgmWebViewTagAction(String tag) {
        domain = mapStringToDomain(tag);
    }

    @Override
    public UgmAction getAction() {
        return UgmAction.TAG;
    }

    public WeFiUgmDomain getDomain() {
        return domain;
    }

    /**
     * Compares against the constant names ignoring case, so "other" matches OTHER; a string with
     * no match, or null, also gives OTHER.
     */
    private WeFiUgmDomain mapStringToDomain(String tag) {
        for (WeFiUgmDomain domain : WeFiUgmDomain.values()) {
            if (domain.name().equalsIgnoreCase(tag)) {
                return domain;
            }
        }
        return WeFiUgmDomain.OTHER;
    }
}
