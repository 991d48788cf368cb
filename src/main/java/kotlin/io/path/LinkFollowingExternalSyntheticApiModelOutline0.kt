/*
 * Wraps single platform or Material view calls, and two constructors, in static functions that
 * keep no state, so the calls can be made in any order. Functions sharing a parameter list, such
 * as the two BottomAppBar color setters, are told apart only by the names m and m$1.
 */
package kotlin.io.path

import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.autofill.AutofillId
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.textfield.TextInputLayout
import java.nio.file.FileSystemException

/** Static wrappers around platform and Material view calls. */
object `LinkFollowing$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(): ResourcesLoader {
        // The new loader starts with no resource providers added.
        return ResourcesLoader()
    }

    @JvmStatic
    fun m(layout: TextInputLayout): AutofillId? {
        // May return null when the view has no autofill id.
        return layout.autofillId
    }

    @JvmStatic
    fun m(message: String?): FileSystemException {
        // The string fills the exception's file parameter, leaving its other file and reason null.
        return FileSystemException(message)
    }

    /** Intentionally empty. */
    @JvmStatic
    fun m_2() {
    }

    @JvmStatic
    fun m(layout: AppBarLayout, isCluster: Boolean) {
        layout.setKeyboardNavigationCluster(isCluster)
    }

    @JvmStatic
    fun m(bar: BottomAppBar, color: Int) {
        // Ambient shadow color; m$1 sets the spot shadow color.
        bar.setOutlineAmbientShadowColor(color)
    }

    @JvmStatic
    fun m(view: NavigationBarItemView, enabled: Boolean) {
        view.setDefaultFocusHighlightEnabled(enabled)
    }

    @JvmStatic
    fun m(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
        // Regular autofill structure; m$1 provides the virtual structure instead.
        layout.onProvideAutofillStructure(structure, flags)
    }

    /** Intentionally empty. */
    @JvmStatic
    fun `m$1`() {
    }

    @JvmStatic
    fun `m$1`(bar: BottomAppBar, color: Int) {
        bar.setOutlineSpotShadowColor(color)
    }

    @JvmStatic
    fun `m$1`(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
        layout.onProvideAutofillVirtualStructure(structure, flags)
    }
}
