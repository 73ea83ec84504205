/*
 * Confirmation dialog for unfollowing a user. It inflates its layout into a Dialog with the
 * MyDialog style and puts the user name into the title's format string. The caller's listener runs
 * on confirm and the cancel button only dismisses. show and dismiss pass straight to the wrapped
 * Dialog.
 */
package me.calveren.poems.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import me.calveren.poems.app.R;

/**
 * 这里id有点前后矛盾，其实允许传入字符串和信息，自己更改显示控件就行
 */
public class UnfollowDialog {

    Context context;
    Dialog dialog;
    //title控件上显示要删除的用户名
    TextView cancelButton;
    TextView confirmButton;
    TextView titleView;

    public UnfollowDialog(Context context, String uesrName, View.OnClickListener onConfirmClickListener){
        this.context = context;
        dialog = new Dialog(context,R.style.MyDialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate( R.layout.friend_unfollow_dialog, null );
        dialog.setContentView(view);

        // Lookups go through the dialog, which works because setContentView already attached the
        // inflated view.
        cancelButton = (TextView) dialog.findViewById(R.id.friend_unfollow_cancel);
        confirmButton = (TextView) dialog.findViewById(R.id.friend_unfollow_confirm);
        titleView = (TextView) dialog.findViewById(R.id.friend_unfollow_title);
        // uesrName is substituted into the friend_unfollow_title format string from resources.
        titleView.setText(String.format(context.getString(R.string.friend_unfollow_title),uesrName));

        // This listener fires only through the performClick below, because the touch listener
        // consumes every event.
        confirmButton.setOnClickListener(onConfirmClickListener);
        // When the touch lifts, runs the confirm click listener, then dismisses the dialog.
        confirmButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                    dialog.dismiss();
                }
                // Returning true for every action consumes the whole gesture, so the button never
                // raises its own click; confirm runs once, on ACTION_UP.
                return true;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }
    public void show(){
        dialog.show();
    }
    public void dismiss(){
        dialog.dismiss();
    }
}
