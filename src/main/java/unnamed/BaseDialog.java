/*
 * Base for dialogs without a title bar that fill the screen width, wrap their height and take
 * their content layout from getLayoutId.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that shows the layout its subclass names, set in the constructor so the subclass can
 * look its views up right after super().
 */
public abstract class BaseDialog extends Dialog {
    public final Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getLayoutId runs inside the super constructor, before subclass fields are initialised,
        // so it must return a constant rather than read instance state.
        setContentView(getLayoutId());
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public abstract int getLayoutId();
}
