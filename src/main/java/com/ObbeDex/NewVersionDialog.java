/*
 * A dialog fragment that shows a fixed new-version heading above a scrollable message. setMessage
 * ignores null and keeps the earlier text. Because onCreateView copies the message into the view,
 * the message has to be set before the dialog is shown. The dialog has no title bar and is not
 * closed by an outside touch.
 */
package com.ObbeDex;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import net.ObbeDex.R;

public class NewVersionDialog extends DialogFragment {

	 
    TextView commentView;
    String message;
    
    public void setMessage(String message) {
    	// A null argument leaves the previous message in place, so the field stays null only if no
    	// message was ever set.
    	if (message != null) this.message = message;
    }
 
    @Override
    public void onCancel(DialogInterface dialog) {
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_version_toast, container, false);
        commentView = rootView.findViewById(R.id.comment);
        TextView textView = rootView.findViewById(R.id.text);
        textView.setText("A new version is available.");
        commentView.setTextSize(16);
        commentView.setText(message);
        // requestFeature has to come before the dialog's content is set, which is why it is called
        // here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        textView.setTextSize(25);
        getDialog().setCanceledOnTouchOutside(false);
        commentView.setMovementMethod(new ScrollingMovementMethod());
        return rootView;
    }
    
}
