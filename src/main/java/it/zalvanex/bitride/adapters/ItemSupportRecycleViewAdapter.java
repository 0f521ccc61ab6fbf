/*
 * Shows a list of support menu rows in a RecyclerView, each row built from an Object array holding
 * a label, a SupportFragmentsType and optional extra arguments. Row height is the parent's
 * measured height split evenly by itemToShow, so that many rows fill the visible area. On bind,
 * each row gets its text, the shared icon and a click listener that branches on the row's type and
 * calls SupportController to open a fragment, expand a FAQ entry or open a web page. The divider
 * line under each row is hidden for the last row.
 */
package it.zalvanex.bitride.adapters;

import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BaseActivity;
import it.zalvanex.bitride.controllers.SupportController;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.ArrayList;
import java.util.Arrays;

public class ItemSupportRecycleViewAdapter extends RecyclerView.Adapter<ItemSupportRecycleViewAdapter.ItemSupportViewHolder> {

    private final static String TAG = ItemSupportRecycleViewAdapter.class.getSimpleName();

    private SupportController supportController;
    /**
     * In each entry, index 0 is the String label and index 1 the SupportFragmentsType; any further
     * elements are arguments forwarded to the analysis pages. A null list shows no rows.
     */
    private ArrayList<Object[]> objectsList;

    /**
     * Number of rows that should fit in the parent's height; it must be non-zero, as it divides
     * that height.
     */
    private int itemToShow = 0;
    /**
     * Drawable resource shown on every row; the three-argument constructor uses the green arrow.
     */
    private int iconImage;

    public ItemSupportRecycleViewAdapter(SupportController supportController, ArrayList<Object[]> objectsList, int itemToShow, int iconImage) {
        this.supportController = null;
        this.objectsList = null;
        this.itemToShow = 0;

        this.supportController = supportController;
        this.objectsList = objectsList;
        this.itemToShow = itemToShow;

        this.iconImage = iconImage;
    }

    public ItemSupportRecycleViewAdapter(SupportController supportController, ArrayList<Object[]> objectsList, int itemToShow) {
        this(supportController, objectsList, itemToShow, R.drawable.icon_arrow_green);
    }

    @Override
    public ItemSupportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_support_button, parent, false);

        // Integer division drops the remainder: a 1000 px parent with itemToShow 3 gives rows of
        // 333 px.
        int heightPerRow = parent.getMeasuredHeight() / itemToShow;
        rowView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPerRow));

        return new ItemSupportViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ItemSupportViewHolder holder, final int position) {

        holder.itemSupportText.setText((String)objectsList.get(position)[0]);
        holder.itemSupportIcon.setImageResource(iconImage);

        final SupportFragmentsType type = (SupportFragmentsType) (objectsList.get(position)[1]);

        new UserPreferenceController(BitrideApplication
                .getInstance().getApplicationContext()).getDefaultLanguage();

        // type and position are captured at bind time, so each rebind installs a fresh listener
        // for the row's new content.
        holder.itemSupportLayout.setOnClickListener(v -> {
            switch (type) {
                // With a 3-row list, positions 0, 1, 2 become issue types 0, 2, 3; any other list
                // size passes the position unchanged.
                default:
                    // For these rows, the row position is passed as the issue type; a problems list
                    // without issue 2 (3 rows, BaseSupportFragment.getProblemsIssues) skips that one.
                    supportController.setIssueType(objectsList.size() == 3 && position > 0 ? position + 1 : position);
                    supportController.openFragment(type, BaseActivity.SlideAnimation.SLIDE_RIGHT_TO_LEFT);
                    break;
                case SUPPORT_FAQ_EXPANDED:
                    int posY[] = new int[2];
                    // getLocationInWindow fills x at index 0 and y at index 1, so the row's top
                    // edge in window coordinates is passed for placing the expanded FAQ.
                    v.getLocationInWindow(posY);
                    int top = posY[1];
                    supportController.showFaqExpandedLayoutEvent(position, top);
                    break;
                case SUPPORT_ANALYSIS_PAGE_1:
                case SUPPORT_ANALYSIS_PAGE_2:
                    // Everything after the label and type is forwarded: a 4-element row sends 2
                    // arguments, and a 2-element row sends an empty array.
                    supportController.openFragment(type, BaseActivity.SlideAnimation.SLIDE_RIGHT_TO_LEFT,
                            Arrays.copyOfRange(objectsList.get(position), 2, objectsList.get(position).length));
                    break;
                case SUPPORT_DOCUMENTS_WARRANTY:
                    supportController.openWarrantyUrl();
                    break;
                case SUPPORT_DOCUMENTS_PRIVACY_POLICY:
                    supportController.openPrivacyUrl();
                    break;
                case SUPPORT_PROBLEM:
                    // The problem screen opens only while the bike is connected and authenticated;
                    // otherwise the info-retrieval screen opens instead.
                    if (BitrideApplication.getInstance().getBikeManager().getActualStatus() == BikeManager.BikeStatus.CONNECTED_AND_AUTHENTICATED)
                        supportController.openFragment(SupportFragmentsType.SUPPORT_PROBLEM, BaseActivity.SlideAnimation.SLIDE_RIGHT_TO_LEFT);
                    else
                        supportController.openFragment(SupportFragmentsType.SUPPORT_RETRIVE_INF0_2, BaseActivity.SlideAnimation.SLIDE_RIGHT_TO_LEFT);
                    break;

            }
        });

        holder.showViewLine(position != objectsList.size() - 1); // hide line only on last index
    }

    @Override
    public int getItemCount() {
        return objectsList != null ? objectsList.size() : 0;
    }


    public static class ItemSupportViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_support_button_layout)
        PercentRelativeLayout itemSupportLayout;

        @BindView(R.id.item_support_button_text)
        TextView itemSupportText;

        @BindView(R.id.item_support_line_view)
        View itemSupportViewLine;

        @BindView(R.id.item_support_button_image)
        ImageView itemSupportIcon;

        public ItemSupportViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemSupportText.setTypeface(BitrideFonts.getRegularTypeface(itemView.getContext()));
        }


        private void showViewLine(boolean showLine) {
            // INVISIBLE rather than GONE keeps the line's space in the layout, so the last row
            // lays out like the others.
            itemSupportViewLine.setVisibility(showLine ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
