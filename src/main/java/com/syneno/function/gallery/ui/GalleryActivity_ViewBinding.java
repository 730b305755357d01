/*
 * Connects thirteen views of a gallery activity's layout to that activity's click handlers. The
 * constructor finds each required view in source, keeps a reference to it, and attaches a
 * debouncing click listener that calls the matching activity method. unbind detaches every
 * listener and drops all references, and it may run only once per binding.
 */
package com.syneno.function.gallery.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GalleryActivity_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind uses its null state to detect a second
     * call.
     */
    private GalleryActivity activity;

    private View numLayoutView;

    private View backView;

    private View cancelView;

    private View shareView;

    private View deleteView;

    private View albumView;

    private View crownView;

    private View settingsView;

    private View otherAlbumView;

    private View secretVaultView;

    private View privateCloudView;

    private View selectNextView;

    private View selectDeleteAllView;

    /**
     * Each view is required: if an id is missing from source, the lookup throws and the
     * description string names the handler method in the error.
     */
    public GalleryActivity_ViewBinding(final GalleryActivity target, View source) {
        this.activity = target;

        View view;
        view = Utils.findRequiredView(source, com.kooky.R.id.num_layout, "method 'onNumLayoutClicked'");
        numLayoutView = view;
        // ButterKnife's DebouncingOnClickListener drops repeat clicks that arrive in quick
        // succession and calls doClick for the first one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumLayoutClicked();
            }
        });
        view = Utils.findRequiredView(source, com.kooky.R.id.back, "method 'onBackBtnClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackBtnClicked();
            }
        });
        view = Utils.findRequiredView(source, com.kooky.R.id.cancel, "method 'onCancelBtnClicked'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelBtnClicked();
            }
        });
        view = Utils.findRequiredView(source, com.kooky.R.id.share, "method 'onShareBtnClicked'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareBtnClicked();
            }
        });
        view = Utils.findRequiredView(source, com.kooky.R.id.delete, "method 'onDeleteBtnClicked'");
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeleteBtnClicked();
            }
        });
        view = Utils.findRequiredView(source, com.kooky.R.id.my_album, "method 'onAlbumBtnClicked'");
        albumView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAlbumBtnClicked();
            }
        });
        view = Utils.findRequiredView(source, com.kooky.R.id.btn_crown, "method 'onAlbumBtnCrown'");
        crownView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAlbumBtnCrown();
            }
        });
        view = Utils.findRequiredView(source, com.kooky.R.id.btn_settings, "method 'onAlbumBtnSettins'");
        settingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAlbumBtnSettins();
            }
        });
        view = Utils.findRequiredView(source, com.kooky.R.id.other_album, "method 'onOtherAlbumBtnClicked'");
        otherAlbumView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOtherAlbumBtnClicked();
            }
        });
        view = Utils.findRequiredView(source, com.kooky.R.id.secret_vault, "method 'onSecretVaultBtnClicked'");
        secretVaultView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSecretVaultBtnClicked();
            }
        });
        view = Utils.findRequiredView(source, com.kooky.R.id.private_cloud_tv, "method 'onPrivateCloudBtnClicked'");
        privateCloudView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrivateCloudBtnClicked();
            }
        });
        view = Utils.findRequiredView(source, com.kooky.R.id.select_next, "method 'onSelectNextBtnClicked'");
        selectNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The only handler that is passed the clicked view.
                target.onSelectNextBtnClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, com.kooky.R.id.select_delete_all, "method 'onSelectDeleteAllBtnClick'");
        selectDeleteAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectDeleteAllBtnClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws instead of failing later on the nulled view fields.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // The activity reference is cleared before the listeners are removed.
        activity = null;

        // Removing each listener drops the anonymous listener's reference to the activity, so the
        // view no longer holds it.
        numLayoutView.setOnClickListener(null);
        numLayoutView = null;
        backView.setOnClickListener(null);
        backView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        albumView.setOnClickListener(null);
        albumView = null;
        crownView.setOnClickListener(null);
        crownView = null;
        settingsView.setOnClickListener(null);
        settingsView = null;
        otherAlbumView.setOnClickListener(null);
        otherAlbumView = null;
        secretVaultView.setOnClickListener(null);
        secretVaultView = null;
        privateCloudView.setOnClickListener(null);
        privateCloudView = null;
        selectNextView.setOnClickListener(null);
        selectNextView = null;
        selectDeleteAllView.setOnClickListener(null);
        selectDeleteAllView = null;
    }
}
