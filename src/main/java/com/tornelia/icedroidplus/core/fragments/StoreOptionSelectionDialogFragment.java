/*
 * Shows a dialog in which the user picks modifiers for a nested option set, building one section
 * view per option set and adding or removing child sections as modifiers are checked or unchecked.
 * All edits go to a clone of the option set passed in the arguments. The Done button copies the
 * clone back onto the original only when the recursive `valid` check passes, and then notifies the
 * completion listener. Section views are found again by the id `getIdHash() + nestLevel`, so
 * `loadSections`, the checked listener and `valid` must all compute ids the same way. Each
 * section's modifier grid is handled by `StoreOptionSectionAdapter`, which reports changes back
 * through `modifierCheckedListener`.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.StoreOptionSectionAdapter;
import com.tornelia.icedroidplus.core.domain.OptionSet;
import com.tornelia.icedroidplus.core.domain.OptionSetModifier;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

public class StoreOptionSelectionDialogFragment extends BaseIceDialogFragment {
    public static final String TAG = "StoreOptionSelectionDialogFragment";

    /**
     * The option set received in the arguments; it is only overwritten, by `copy`, once Done
     * passes validation.
     */
    private OptionSet originalOptionSet;
    /**
     * Working clone that the sections and their adapters are built from, so leaving through the
     * back button leaves `originalOptionSet` untouched.
     */
    private OptionSet dirtyOptionSet;
    private String title;
    private String pickLabel;
    private ButtonPlus done;
    private LinearLayout sections;

    private OnOptionSetCompletedListener optionSetCompletedListener;

    private LayoutInflater inflater;

    /**
     * Keeps the section tree and the weight limits in step with each check change reported by a
     * section's adapter.
     */
    private OnModifierCheckedChangedListener modifierCheckedListener = new OnModifierCheckedChangedListener() {
        @Override
        public void onModifierCheckedChanged(OptionSet parentOptionSet, OptionSetModifier modifier,
                                             boolean checked, int nestLevel) {
            // Tablet indent for nested sections: 60 dp in pixels, e.g. 120 px at a display density
            // of 2.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    60, getActivity().getResources().getDisplayMetrics());

            // nestLevel is the level of the sections about to be added or removed, so the parent's
            // own section is at one level less: a root set at level 0 has id hash+0, and checking
            // one of its modifiers with nestLevel 1 adds child sections with id childHash+1.
            ViewGroup addl = (ViewGroup)sections.findViewById(parentOptionSet.getIdHash() + nestLevel - 1);
            GridView addlModifiers = (GridView)addl.findViewById(R.id.storeoptionsection_modifiers);

            if (checked) {
                IceLogger.d(TAG, "checked: " + modifier.name);

                for (OptionSet optionSet : modifier.modifierOptionSets) {
                    IceLogger.d(TAG, "adding: " + optionSet.getIdHash() + nestLevel);

                    // Skips option sets whose section is already present, so checking a modifier
                    // again never adds a second copy of the same section.
                    if (addl.findViewById(optionSet.getIdHash() + nestLevel) == null) {
                        View section = inflater.inflate(R.layout.store_option_section_layout, null);
                        section.setId(optionSet.getIdHash() + nestLevel);

                        // Only sections below the second level are indented, and only on tablets.
                        if (Utility.isTabletDevice(getActivity()) && nestLevel > 1) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            params.leftMargin = margin;
                            section.setLayoutParams(params);
                        }

                        TextView header = (TextView) section.findViewById(R.id.storeoptionsection_header);
                        header.setText(optionSet.name + " (" + modifier.name + ")");
                        TextView picks = (TextView) section.findViewById(R.id.storeoptionsection_picks);
                        TextView error = (TextView) section.findViewById(R.id.storeoptionsection_error);
                        error.setTextColor(mTheme.textColorErrorSelector(context));
                        error.setText(IceDescriptions.get("stores", "requiredLabel") + " "
                                + IceNumberManager.formatNumber(optionSet.minimumModifiers));

                        // Picks text: min 1 and max 3 gives "label 1 - 3", min and max both 2
                        // gives "label 2", and min and max both 0 hides both the picks text and
                        // the required label.
                        if (optionSet.minimumModifiers != optionSet.maximumModifiers) {
                            picks.setText(pickLabel + " " + IceNumberManager.formatNumber(optionSet.minimumModifiers) + " - "
                                    + IceNumberManager.formatNumber(optionSet.maximumModifiers));
                        } else if (optionSet.minimumModifiers > 0) {
                            picks.setText(pickLabel + " " + IceNumberManager.formatNumber(optionSet.minimumModifiers));
                        } else {
                            picks.setVisibility(View.GONE);
                            error.setVisibility(View.GONE);
                        }

                        GridView modifiers = (GridView) section.findViewById(R.id.storeoptionsection_modifiers);
                        // The new section's adapter gets the same nestLevel as the section id,
                        // matching what `loadSections` passes for a section at that level.
                        modifiers.setAdapter(new StoreOptionSectionAdapter(getActivity(), optionSet, modifierCheckedListener, nestLevel));
                        // The child section is appended inside the parent's section view, so
                        // removing the parent section also removes every section nested in it.
                        addl.addView(section, addl.getChildCount());
                    }
                }

                // Weight limits apply only when the parent set has a positive maximum; a maximum
                // of 0 sets no limit.
                if (parentOptionSet.maximumModifiers > 0) {
                    int weight = 0;

                    // Grid child i is matched to `parentOptionSet.modifiers.get(i)`, so this
                    // relies on the grid's child order matching the modifier list order.
                    for (int i = 0; i < addlModifiers.getChildCount(); i++) {
                        View child = addlModifiers.getChildAt(i);
                        CheckBox childCheck = (CheckBox) child.findViewById(R.id.storeselectionitem_check);

                        if (childCheck.isChecked()) {
                            weight += parentOptionSet.modifiers.get(i).weight;
                        }

                        // Summing stops once the maximum is reached, which leaves no room for any
                        // unchecked item.
                        if (weight == parentOptionSet.maximumModifiers) {
                            break;
                        }
                    }

                    IceLogger.d(TAG, "found checked: " + weight);
                    // weight now holds the room left: with a maximum of 3 and checked weights 1
                    // and 1, 1 is left.
                    weight = parentOptionSet.maximumModifiers - weight;

                    // Checking only shrinks the room left, so this pass only disables items: with
                    // 1 left, an unchecked item of weight 2 is disabled and faded to half alpha.
                    for (int i = 0; i < addlModifiers.getChildCount(); i++) {
                        View child = addlModifiers.getChildAt(i);
                        CheckBox childCheck = (CheckBox) child.findViewById(R.id.storeselectionitem_check);

                        if (!childCheck.isChecked()) {
                            if (parentOptionSet.modifiers.get(i).weight > weight) {
                                childCheck.setEnabled(false);
                                child.setAlpha(.5f);
                            }
                        }
                    }
                }
            } else {
                IceLogger.d(TAG, "unchecked: " + modifier.name);

                for (OptionSet optionSet : modifier.modifierOptionSets) {
                    IceLogger.d(TAG, "removing: " + optionSet.getIdHash() + nestLevel);
                    // Searches the whole section tree for the child section, then clears the child
                    // set's selections so `valid` does not count modifiers whose sections are
                    // gone.
                    addl.removeView(sections.findViewById(optionSet.getIdHash() + nestLevel));
                    optionSet.unselectAllChildren();
                }

                // Same weight sum as in the checked branch, but unchecking frees room, so this
                // pass can also re-enable items.
                if (parentOptionSet.maximumModifiers > 0) {
                    int weight = 0;

                    for (int i = 0; i < addlModifiers.getChildCount(); i++) {
                        View child = addlModifiers.getChildAt(i);
                        CheckBox childCheck = (CheckBox) child.findViewById(R.id.storeselectionitem_check);

                        if (childCheck.isChecked()) {
                            weight += parentOptionSet.modifiers.get(i).weight;
                        }

                        if (weight == parentOptionSet.maximumModifiers) {
                            break;
                        }
                    }

                    IceLogger.d(TAG, "found checked: " + weight);
                    weight = parentOptionSet.maximumModifiers - weight;

                    for (int i = 0; i < addlModifiers.getChildCount(); i++) {
                        View child = addlModifiers.getChildAt(i);
                        CheckBox childCheck = (CheckBox) child.findViewById(R.id.storeselectionitem_check);

                        // Checked items are left alone; each unchecked item is disabled when its
                        // weight exceeds the room left and enabled again when it fits, e.g. after
                        // unchecking a weight 2 item with a maximum of 3, an item of weight 2
                        // becomes enabled again.
                        if (!childCheck.isChecked()) {
                            if (parentOptionSet.modifiers.get(i).weight > weight) {
                                childCheck.setEnabled(false);
                                child.setAlpha(.5f);
                            } else {
                                childCheck.setEnabled(true);
                                child.setAlpha(1f);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both option sets stay null.
        if (getArguments() != null) {
            originalOptionSet = getArguments().getParcelable("optionSet");
            // The argument `false` is passed to `clone` as given; its meaning comes from
            // `OptionSet`.
            dirtyOptionSet = originalOptionSet.clone(false);

            title = getArguments().getString("title");
        }
    }

    @Override
    protected void setIceDescriptions() {
        done.setText(IceDescriptions.get("stores", "doneLabel"));
    }

    /**
     * Sizes the dialog window and then builds the sections from the working clone.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        super.onCreateView(inflater, R.layout.store_option_selection_dialog_fragment_layout);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();


        // Tablets use a fixed dialog size taken from integer resources in dp; other devices use
        // the full screen size in pixels, which the PX conversion returns unchanged.
        if (Utility.isTabletDevice(getActivity())) {
            int width = getActivity().getResources().getInteger(R.integer.form_dialog_width);
            int height = getActivity().getResources().getInteger(R.integer.form_dialog_height);

            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                    getActivity().getResources().getDisplayMetrics());
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                    getActivity().getResources().getDisplayMetrics());

            layoutParams.dimAmount = 0.8f;
        } else {
            int width = getActivity().getResources().getDisplayMetrics().widthPixels;
            int height = getActivity().getResources().getDisplayMetrics().heightPixels;

            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width,
                    getActivity().getResources().getDisplayMetrics());
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height,
                    getActivity().getResources().getDisplayMetrics());

            layoutParams.dimAmount = 0.8f;
        }

        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touching outside the dialog does not dismiss it, so the dialog closes only through the
        // Done or back buttons.
        getDialog().setCanceledOnTouchOutside(false);

        view.setLayoutParams(layoutParams);

        // Needs `sections`, which is assigned only in `loadFragment`, to be set before this call;
        // the root set is built at nest level 0 with no parent modifier.
        loadSections(dirtyOptionSet, null, sections, 0);

        return view;
    }

    @Override
    protected void loadFragment() {
        view.findViewById(R.id.storeoptionselection_header).setBackground(mTheme.colorHeaderBgGradient(context));

        done = (ButtonPlus) view.findViewById(R.id.storeoptionselection_done);
        done.setBackground(mTheme.rectRoundCornerActiveColor(context));
        // When validation fails the dialog stays open and `valid` has already marked every failing
        // section; on success the clone's selections are copied onto the original before the
        // listener is told.
        done.setOnClickListener((View view) -> {
            if (valid(dirtyOptionSet, 0)) {
                originalOptionSet.copy(dirtyOptionSet);

                if (optionSetCompletedListener != null) {
                    optionSetCompletedListener.onOptionSetCompleted();
                }

                dismissAllowingStateLoss();
            }
        });

        // Must be assigned before any `loadSections` call or check change, since both add section
        // views to it.
        sections = (LinearLayout) view.findViewById(R.id.storeoptionselection_sections);
        pickLabel = IceDescriptions.get("stores", "pickText");
        inflater = LayoutInflater.from(getActivity());


        if (Utility.isTabletDevice(getActivity())) {
            ImageButton back = (ImageButton) view.findViewById(R.id.storeoptionselection_back);
            back.setImageDrawable(mTheme.navBackButtonSelector(context));
            // The back button dismisses without copying, so all edits to the working clone are
            // dropped.
            back.setOnClickListener((View view) -> dismissAllowingStateLoss());

            if (!Utility.isStringNullOrEmpty(title)) {
                ((TextView) view.findViewById(R.id.storeoptionselection_title)).setText(title);
            }
        } else {
            if (!Utility.isStringNullOrEmpty(title)) {
                ((TextView) view.findViewById(R.id.storeoptionselection_title)).setText(title);
            }

            // On non-tablet devices the done container gets the header gradient.
            View doneContainer = view.findViewById(R.id.storeoptionselection_donecontainer);
            doneContainer.setBackground(mTheme.colorHeaderBgGradient(context));
        }
    }

    /**
     * Builds the section for one option set and, recursively, the sections for every selected
     * modifier's child sets, each one nest level deeper and added inside its parent's section,
     * giving the same tree the checked listener would build one modifier at a time.
     */
    private void loadSections(OptionSet optionSet, OptionSetModifier parentModifier,
                              ViewGroup container, int nestLevel) {
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60, getActivity().getResources().getDisplayMetrics());

        // Section views are identified by the option set's hash plus its nesting level
        // When a section with this id already exists, that section is reused as the container for
        // any recursion into child sets.
        ViewGroup section = container.findViewById(optionSet.getIdHash() + nestLevel);

        if (section == null) {
            section = (ViewGroup)inflater.inflate(R.layout.store_option_section_layout, null);
            section.setId(optionSet.getIdHash() + nestLevel);

            // Same tablet indent rule as in the checked listener: only levels above 1 get the 60
            // dp left margin.
            if (Utility.isTabletDevice(getActivity()) && nestLevel > 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params.leftMargin = margin;
                section.setLayoutParams(params);
            }

            TextView header = (TextView) section.findViewById(R.id.storeoptionsection_header);

            // Child sections show their parent modifier's name in brackets after their own name;
            // the root section shows only its name.
            if (parentModifier != null) {
                header.setText(optionSet.name + " (" + parentModifier.name + ")");
            } else {
                header.setText(optionSet.name);
            }

            TextView picks = (TextView) section.findViewById(R.id.storeoptionsection_picks);
            TextView error = (TextView) section.findViewById(R.id.storeoptionsection_error);
            error.setTextColor(mTheme.textColorErrorSelector(context));
            error.setText(IceDescriptions.get("stores", "requiredLabel") + " "
                    + IceNumberManager.formatNumber(optionSet.minimumModifiers));

            if (optionSet.minimumModifiers != optionSet.maximumModifiers) {
                picks.setText(pickLabel + " " + IceNumberManager.formatNumber(optionSet.minimumModifiers) + " - "
                        + IceNumberManager.formatNumber(optionSet.maximumModifiers));
            } else if (optionSet.minimumModifiers > 0) {
                picks.setText(pickLabel + " " + IceNumberManager.formatNumber(optionSet.minimumModifiers));
            } else {
                picks.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
            }

            GridView modifiers = (GridView) section.findViewById(R.id.storeoptionsection_modifiers);
            modifiers.setAdapter(new StoreOptionSectionAdapter(getActivity(), optionSet, modifierCheckedListener, nestLevel));
            container.addView(section, container.getChildCount());
        }

        // Recursion follows only modifiers already marked selected, so a clone with earlier
        // selections reopens with their child sections shown.
        for (OptionSetModifier modifier : optionSet.modifiers) {
            if (modifier.selected) {
                for (OptionSet option : modifier.modifierOptionSets) {
                    loadSections(option, modifier, section, nestLevel + 1);
                }
            }
        }
    }

    /**
     * Checks the whole tree recursively and returns false if any set with a positive minimum has
     * too little selected weight; the maximum is not checked here.
     */
    private boolean valid(OptionSet optionSet, int nestLevel) {
        boolean valid = true;

        int weight = 0;

        // Children of selected modifiers are checked even when this set is optional, so an
        // optional set's nested required sets are checked too.
        for (OptionSetModifier modifier : optionSet.modifiers) {
            if (modifier.selected) {
                weight += modifier.weight;

                for (OptionSet option : modifier.modifierOptionSets) {
                    // Recursion does not stop at the first failure, so every failing section in
                    // the tree gets marked, not just the first.
                    if (!valid(option, nestLevel + 1)) {
                        valid = false;
                    }
                }
            }
        }

        // Sets with a minimum of zero are not checked against their own weight.
        if (optionSet.minimumModifiers > 0) {
            // Looks up the section by the same hash-plus-level id used when it was built; the
            // activated flag is cleared first so a section fixed since the last try is unmarked.
            ViewGroup container = (ViewGroup) view.findViewById(optionSet.getIdHash() + nestLevel);
            container.setActivated(false);

            // Selected weight below the minimum fails: with a minimum of 2 and one selected
            // modifier of weight 1, weight is 1 and the section is marked activated.
            if (weight < optionSet.minimumModifiers) {
                container.setActivated(true);
                valid = false;
            }
        }

        return valid;
    }

    /**
     * The listener is called only after a Done press that passes validation, after the original
     * option set has been updated.
     */
    public void setOnOptionSetCompletedListener(OnOptionSetCompletedListener listener) {
        this.optionSetCompletedListener = listener;
    }

    public interface OnOptionSetCompletedListener {
        void onOptionSetCompleted();
    }

    /**
     * Called by the section adapters; nestLevel is the level at which the checked modifier's child
     * sections are placed.
     */
    public interface OnModifierCheckedChangedListener {
        void onModifierCheckedChanged(OptionSet parentOptionSet, OptionSetModifier optionSetModifier,
                                      boolean isChecked, int nestLevel);
    }
}
