/*
 * Wraps an untitled dialog that holds a text label and a Lottie animation. Callers show it, fill
 * it with setContent, and later dismiss it. show and dismiss both check isShowing first, so
 * calling either one twice does nothing.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

/**
 * The app's loading dialog: a message under a looping Lottie animation, closed only by code.
 */
public class LoadingHelper {

    private final Dialog dialog;
    private final TextView message;
    private final LottieAnimationView animation;

    public LoadingHelper(Context context) {
        dialog = new Dialog(context, R.style.Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading_thumbnail);
        // Back presses and taps outside cannot close it.
        dialog.setCancelable(false);
        message = dialog.findViewById(R.id.loading_dialog_txt);
        animation = dialog.findViewById(R.id.lottie_view);
        // Set once here, so each animation that setContent loads keeps looping until dismiss
        // cancels it.
        animation.setRepeatCount(LottieDrawable.INFINITE);
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Sets the message and plays the animation from the given asset file. */
    public void setContent(String text, String animationAsset) {
        message.setText(text);
        animation.setAnimation(animationAsset);
        animation.playAnimation();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            // The looping animation is stopped before the dialog closes, so it does not keep
            // running while hidden. A call while the dialog is hidden changes nothing.
            animation.cancelAnimation();
            dialog.dismiss();
        }
    }
}
