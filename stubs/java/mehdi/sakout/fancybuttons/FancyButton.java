/*
 * Stand-in for FancyButton (mehdi.sakout.fancybuttons): a small working replacement, written from
 * the app's calls. A plain button; android:text and the other TextView attributes work from XML.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class FancyButton extends AppCompatButton {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
