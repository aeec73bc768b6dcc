/*
 * Ties a fragment's lifecycle to three helpers. The activity is cast to NavigationHandler on
 * attach, and ButterKnife bindings are made in onCreateView and released in onDestroyView. A
 * lazily created Moxy delegate is told of lifecycle steps: it attaches on start and resume, and
 * detaches on stop, state save and view destruction. It is destroyed only when the fragment is
 * truly going away. Subclasses supply the layout and may override the toolbar menu and the view
 * hooks.
 */
package ie.welvitec.welvitec_android.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.arellomobile.mvp.MvpDelegate;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import ie.welvitec.welvitec_android.NavigationHandler;
import ie.welvitec.welvitec_android.R;

/**
 * A screen with a layout bound by ButterKnife, Moxy presenters and the activity's toolbar. After its
 * view exists it calls mapViews, initToolbar and initActions, in that order.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach and not cleared here, so from then on it is the hosting activity.
     */
    protected NavigationHandler mNavigationHandler;
    protected Toolbar mToolbar;
    /**
     * Created by the first getMvpDelegate call, which onCreate makes at the latest.
     */
    private MvpDelegate<? extends BaseFragment> mMvpDelegate;
    private Unbinder mUnbinder;

    @LayoutRes
    protected abstract int getLayoutResourceId();

    @MenuRes
    protected int getToolbarMenu() {
        // Zero means no menu; initToolbar still clears whatever menu the toolbar holds.
        return 0;
    }

    protected void mapViews(View v) {
    }

    protected void initActions(Bundle savedInstanceState) {
    }

    public void initToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        // The toolbar belongs to the activity and is shared by screens, so the previous screen's
        // items are removed before this one's are added.
        toolbar.getMenu().clear();
        if (getToolbarMenu() != 0) {
            toolbar.inflateMenu(getToolbarMenu());
        }
    }

    public boolean isDestroyUI() {
        // True when the fragment is not added, before its view exists, or after onDestroyView.
        return !isAdded() || getView() == null;
    }

    protected void TintBackgroundColor(Context context, Drawable background, @ColorRes int color) {
        if (background != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other views
            // that share the resource.
            background.mutate().setTint(ContextCompat.getColor(context, color));
        }
    }

    public MvpDelegate<? extends BaseFragment> getMvpDelegate() {
        if (mMvpDelegate == null) {
            mMvpDelegate = new MvpDelegate<>(this);
        }
        return mMvpDelegate;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement NavigationHandler.
        mNavigationHandler = (NavigationHandler) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate receives the saved bundle, which is null on a fresh start.
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        // Binding right after inflating lets mapViews and the later hooks use the bound fields.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapViews(view);
        // The toolbar is looked up in the activity, so the activity layout must contain
        // R.id.toolbar.
        initToolbar(requireActivity().findViewById(R.id.toolbar));
        initActions(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getMvpDelegate().onAttach();
    }

    @Override
    public void onResume() {
        super.onResume();
        getMvpDelegate().onAttach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        getMvpDelegate().onSaveInstanceState(outState);
        getMvpDelegate().onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        getMvpDelegate().onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getMvpDelegate().onDetach();
        getMvpDelegate().onDestroyView();
        // Releases the bindings so that no field keeps pointing at the destroyed view.
        mUnbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fragment destroyed only for re-creation keeps its delegate state; the delegate is
        // destroyed only for a finishing activity or a removed fragment.
        if (requireActivity().isFinishing() || isRemoving()) {
            getMvpDelegate().onDestroy();
        }
    }
}
