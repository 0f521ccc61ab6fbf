/*
 * Attaches PrivacyPolicyFragment's PDF view field when constructed and nulls it in unbind(). A
 * second unbind() throws. The field must stay package-private for the direct assignment.
 */
package it.zalvanex.bitride.fragments.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;

import it.zalvanex.bitride.R;

public class PrivacyPolicyFragment_ViewBinding implements Unbinder {
  private PrivacyPolicyFragment target;

  @UiThread
  public PrivacyPolicyFragment_ViewBinding(PrivacyPolicyFragment target, View source) {
    this.target = target;

    // Throws at once if the id is missing or the view is not a PDFView.
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.privacy_policy_pdfview, "field 'pdfView'", PDFView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivacyPolicyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pdfView = null;
  }
}
