// Stand-in for the view-binding runtime (not served as a plain jar): a binding's root view.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
