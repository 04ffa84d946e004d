/*
 * Casts the found view to whatever type the caller assigns it to, so a wrong type fails only at
 * that assignment.
 */
package oiz.labs.common.util;

import android.app.Activity;
import android.view.View;

@SuppressWarnings("unchecked")
public class ViewHelper {
    
    public static final <T> T findViewById (View view, int id) {
        return (T) view.findViewById(id);
    }
    
    public static final <T> T findViewById (Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
