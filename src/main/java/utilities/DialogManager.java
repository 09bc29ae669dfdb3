/*
 * Builds full-screen, title-less, transparent dialogs and shows a confirm alert with yes and
 * cancel buttons. Each instance holds one alert at a time: showing a new one first dismisses any
 * alert still visible. Yes dismisses the alert and then runs the callback, while cancel, back and
 * tapping outside only dismiss it.
 */
package utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.t2s.main.R;

public class DialogManager {
    /**
     * Replaced on each showOptionAlertWithCallback call; the click handlers read this field rather
     * than a local, so they act on whatever dialog it holds when clicked.
     */
    private Dialog mAlertDialogWithCallback;

    public void showOptionAlertWithCallback(Context context, final CommonCallback mCallback,
                                            String message) {
        if (mAlertDialogWithCallback != null && mAlertDialogWithCallback.isShowing()) {
            mAlertDialogWithCallback.dismiss();
        }
        mAlertDialogWithCallback = getDialog(context, R.layout.popup_common_alert);
        TextView msgTxt = mAlertDialogWithCallback.findViewById(R.id.msg_txt);
        Button yesBtn = mAlertDialogWithCallback.findViewById(R.id.yes_btn);
        Button cancelBtn = mAlertDialogWithCallback.findViewById(R.id.cancel_btn);
        msgTxt.setText(message);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialogWithCallback.dismiss();
                // Runs after dismiss, so the callback may safely open another alert through this
                // instance.
                mCallback.onOkClick();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialogWithCallback.dismiss();
            }
        });
        mAlertDialogWithCallback.show();
    }

    public Dialog getDialog(Context context, int layout) {
        // Uses the app theme and MATCH_PARENT size with a transparent background, so the layout
        // itself must draw the visible popup and its dimmed surround.
        Dialog dialog = new Dialog(context, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keyboard starts hidden and the window resizes when it appears, so input fields in
        // the layout stay visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Back and outside taps dismiss without running any callback.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
