/*
 * Turns a JSON string into one of three action objects, chosen by its "action" field. Any name it
 * does not recognize becomes a close action, and a tag action also reads a "tag" field.
 */
package com.bratenor.ui.base.dialog.ugm.actions;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UgmWebViewAction {

    public enum UgmAction {
        CLOSE("close"),
        CLEAR("clear"),
        TAG("tag"),
        UNKNOWN("unknown");

        private String actionName;

        UgmAction(String action) {
            this.actionName = action;
        }

        /**
         * The match is exact and case-sensitive, so "Close" or null yields UNKNOWN rather than
         * CLOSE.
         */
        public static UgmAction fromString(String action) {
            for (UgmAction ugmAction : UgmAction.values()) {
                if (ugmAction.actionName.equals(action)){
                    return ugmAction;
                }
            }
            return UNKNOWN;
        }
    }

    private static final String JSON_ACTION  = "action";
    private static final String JSON_TAG = "tag";

    public abstract UgmAction getAction();

    private String action;

    /**
     * Throws JSONException if the text is not a JSON object, if it lacks "action", or, for a tag
     * action, if it lacks "tag"; for example {"action":"tag","tag":"x"} yields a tag action.
     */
    public static UgmWebViewAction fromJsonString(String jsonString) throws JSONException {
        JSONObject jObject = new JSONObject(jsonString);
        UgmAction action = UgmAction.fromString(jObject.getString(JSON_ACTION));
        switch (action) {
            case CLEAR:
                return new UgmWebViewClearAction();
            case TAG:
                return new UgmWebViewTagAction(jObject.getString(JSON_TAG));
            case CLOSE:
            // Unrecognized actions fall back to closing.
            case UNKNOWN:
            default:
                return new UgmWebViewCloseAction();
        }
    }
}
