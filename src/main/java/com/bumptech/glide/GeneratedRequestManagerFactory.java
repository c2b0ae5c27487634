package com.bumptech.glide;

import android.content.Context;

import app.glide.GlideRequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * What Glide's annotation processor generates with the app's generated API: every request
 * manager Glide.with(...) hands out is a {@link GlideRequestManager}.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
  @Override
  public RequestManager build(Glide glide, Lifecycle lifecycle,
      RequestManagerTreeNode treeNode, Context context) {
    // Every manager is built as the generated subclass, so the generated API's typed request
    // methods are available on it.
    return new GlideRequestManager(glide, lifecycle, treeNode, context);
  }
}
