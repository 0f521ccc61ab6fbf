/*
 * Binds the five BikePlus views on top of the title label handled by BaseInfoFragment_ViewBinding.
 * The constructor calls super first, so titleLbl is bound before the subclass fields, and each
 * lookup fails if the id is missing or the view has the wrong type. unbind nulls this class's
 * fields and then calls super.unbind, which clears titleLbl. A second call throws because target
 * is already null.
 */
package it.zalvanex.bitride.fragments.info;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class BikePlusInfoFragment_ViewBinding extends BaseInfoFragment_ViewBinding {
  private BikePlusInfoFragment target;

  @UiThread
  public BikePlusInfoFragment_ViewBinding(BikePlusInfoFragment target, View source) {
    super(target, source);
    // Kept as a separate field with the subclass type, because the superclass holds the target
    // privately as a BaseInfoFragment.
    this.target = target;

    target.firstParagraphTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_bikeplus_first_paragraph_title_lbl, "field 'firstParagraphTitleLbl'", TextView.class);
    target.kersTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_bikeplus_kers_title_lbl, "field 'kersTitleLbl'", TextView.class);
    target.kersTextLbl = Utils.findRequiredViewAsType(source, R.id.info_bikeplus_kers_text_lbl, "field 'kersTextLbl'", TextView.class);
    target.secondParagraphTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_bikeplus_second_paragraph_title_lbl, "field 'secondParagraphTitleLbl'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.info_bikeplus_modes_list_view, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BikePlusInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstParagraphTitleLbl = null;
    target.kersTitleLbl = null;
    target.kersTextLbl = null;
    target.secondParagraphTitleLbl = null;
    target.listView = null;

    super.unbind();
  }
}
