/*
 * Implements a radio group whose RadioButtons may sit at any depth inside nested layouts, keeping
 * at most one checked id. A hierarchy listener wires each RadioButton in an added subtree to a
 * shared change handler and unwires removed ones. When the group flips buttons itself it sets
 * checkingInternally so the handler does not react to its own changes. checkedId holds the current
 * choice (-1 for none), and every update goes through setCheckedId, which notifies the registered
 * listener.
 */
package com.dalvoza.game980xsdk.sdk.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class XRadioGroup extends LinearLayout {
    private  int checkedId;
    private OnCheckedIdChangeListener onCheckedIdChangeListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private XRadioGroup.HierarchyChangeForwarder hierarchyListener;
    /**
     * Set while the group toggles buttons itself so CheckedChangeHandler ignores those callbacks
     * and does not recurse.
     */
    private boolean checkingInternally;

    public XRadioGroup(Context context) {
        super(context);
        this.checkedId = -1;
        this.checkingInternally = false;
        this.init();
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.checkedId = -1;
        this.checkingInternally = false;
        this.init();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public XRadioGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.checkedId = -1;
        this.checkingInternally = false;
        this.init();
    }

    public XRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.checkedId = -1;
        this.checkingInternally = false;
        this.init();
    }

    /**
     * Registers the forwarder through super because this class overrides
     * setOnHierarchyChangeListener to store callers' listeners as a pass-through instead.
     */
    private void init() {
        this.checkedChangeListener = new CheckedChangeHandler();
        this.hierarchyListener = new HierarchyChangeForwarder();
        super.setOnHierarchyChangeListener(this.hierarchyListener);
    }

    /**
     * Notifies on every call, even when the id is unchanged, as onFinishInflate relies on.
     */
    private void setCheckedId(@IdRes int id) {
        this.checkedId = id;
        if(this.onCheckedIdChangeListener != null) {
            this.onCheckedIdChangeListener.onCheckedChanged(this, this.checkedId);
        }

    }

    /**
     * findViewById searches this group's whole subtree; an id matching no RadioButton is ignored.
     */
    private void setRadioChecked(@IdRes int id, boolean checked) {
        View checkedView = this.findViewById(id);
        if(checkedView != null && checkedView instanceof RadioButton) {
            ((RadioButton)checkedView).setChecked(checked);
        }

    }

    private void setListener(View child) {
        if(child instanceof RadioButton) {
            if(child.getId() == View.NO_ID) {
                // Gives id-less buttons a hash-based id so check() and findViewById can address
                // them.
                child.setId(child.hashCode());
            }

            ((RadioButton)child).setOnCheckedChangeListener(this.checkedChangeListener);
        } else if(child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)child;
            int count = group.getChildCount();

            for(int i = 0; i < count; ++i) {
                this.setListener(group.getChildAt(i));
            }
        }

    }

    private void clearListeners(View child) {
        if(child instanceof RadioButton) {
            ((RadioButton)child).setOnCheckedChangeListener(null);
        } else if(child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)child;
            int count = group.getChildCount();

            for(int i = 0; i < count; ++i) {
                this.clearListeners(group.getChildAt(i));
            }
        }

    }

    /**
     * Runs before the subtree is attached, so unchecking reaches only the previously checked
     * button among existing children; if the new subtree holds several checked buttons, checkedId
     * ends as the last one in depth-first order.
     */
    private void setViewState(View child) {
        if(child instanceof RadioButton) {
            RadioButton button = (RadioButton)child;
            if(button.isChecked()) {
                this.checkingInternally = true;
                if(this.checkedId != -1) {
                    this.setRadioChecked(this.checkedId, false);
                }

                this.checkingInternally = false;
                this.setCheckedId(button.getId());
            }
        } else if(child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)child;
            int count = group.getChildCount();

            for(int i = 0; i < count; ++i) {
                this.setViewState(group.getChildAt(i));
            }
        }

    }

    /**
     * Makes XML-declared children receive RadioGroupLayoutParams, which checkLayoutParams
     * requires.
     */
    @Override
    public XRadioGroup.RadioGroupLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new XRadioGroup.RadioGroupLayoutParams(this.getContext(), attrs);
    }

    public void clearCheck() {
        this.check(-1);
    }

    /**
     * Switching 5 to 7 unchecks 5, checks 7 under the internal flag, then reports 7; the same id
     * again is a no-op, while -1 always runs and clears the choice.
     */
    public void check(@IdRes int id) {
        if(id == -1 || id != this.checkedId) {
            // Suppresses the handler while the group unchecks the old button and checks the new one.
            this.checkingInternally = true;
            if(this.checkedId != -1) {
                this.setRadioChecked(this.checkedId, false);
            }

            if(id != -1) {
                this.setRadioChecked(id, true);
            }

            this.checkingInternally = false;
            this.setCheckedId(id);
        }
    }

    /**
     * Adopts a checked state from the incoming child before attaching it; button listeners are
     * wired afterwards by the hierarchy callback.
     */
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        this.setViewState(child);
        super.addView(child, index, params);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return XRadioGroup.class.getName();
    }
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof XRadioGroup.RadioGroupLayoutParams;
    }
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new XRadioGroup.RadioGroupLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Re-applies a checked id picked up from XML children during inflation and reports it to the
     * listener.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(this.checkedId != -1) {
            this.checkingInternally = true;
            this.setRadioChecked(this.checkedId, true);
            this.checkingInternally = false;
            this.setCheckedId(this.checkedId);
        }

    }

    @IdRes
    public int getCheckedRadioButtonId() {
        return this.checkedId;
    }

    public void setOnCheckedChangeListener(XRadioGroup.OnCheckedIdChangeListener listener) {
        this.onCheckedIdChangeListener = listener;
    }

    /**
     * Stores the caller's listener in the forwarder instead of replacing it, so button wiring
     * keeps working.
     */
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        this.hierarchyListener.passThroughListener = listener;
    }

    public interface OnCheckedIdChangeListener {
        void onCheckedChanged(XRadioGroup group, @IdRes  int checkedId);
    }

    public static class RadioGroupLayoutParams extends LinearLayout.LayoutParams {
        public RadioGroupLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public RadioGroupLayoutParams(int w, int h) {
            super(w, h);
        }

        public RadioGroupLayoutParams(int w, int h, float initWeight) {
            super(w, h, initWeight);
        }

        public RadioGroupLayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public RadioGroupLayoutParams(MarginLayoutParams source) {
            super(source);
        }
        /**
         * Missing layout_width or layout_height falls back to WRAP_CONTENT instead of failing.
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            if (a.hasValue(widthAttr)) {
                this.width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                this.width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                this.height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                this.height = WRAP_CONTENT;
            }

        }
    }

    /**
     * Reacts to user toggles: unchecks the previously checked button under the internal flag, then
     * records the toggled button's id whatever its new state.
     */
    private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
        private CheckedChangeHandler() {
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(!checkingInternally) {
                checkingInternally = true;
                if(checkedId != -1) {
                    setRadioChecked(checkedId, false);
                }

                checkingInternally = false;
                int id = buttonView.getId();
                setCheckedId(id);
            }

        }
    }

    /**
     * Fires for direct children of this group; nested RadioButtons are wired only if present in
     * the subtree when it is added.
     */
    private class HierarchyChangeForwarder implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener passThroughListener;

        private HierarchyChangeForwarder() {
        }

        public void onChildViewAdded(View parent, View child) {
            XRadioGroup.this.setListener(child);

            if(this.passThroughListener != null) {
                this.passThroughListener.onChildViewAdded(parent, child);
            }

        }

        public void onChildViewRemoved(View parent, View child) {
            XRadioGroup.this.clearListeners(child);

            if(this.passThroughListener != null) {
                this.passThroughListener.onChildViewRemoved(parent, child);
            }

        }
    }
}
