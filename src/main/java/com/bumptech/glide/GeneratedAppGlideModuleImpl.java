package com.bumptech.glide;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import app.glide.MyGlideModule;

/**
 * What Glide's annotation processor generates for the app's {@link MyGlideModule}: Glide looks
 * this class up by name and hands it the app module's options and components.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * Created once with this object, and every callback forwards to it.
   */
  private final MyGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new MyGlideModule();
  }

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // The app module decides whether Glide also looks for modules in the manifest.
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  public Set<Class<?>> getExcludedModuleClasses() {
    // No library modules are excluded.
    return Collections.emptySet();
  }

  @Override
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    // Makes Glide.with(...) hand out the generated GlideRequestManager.
    return new GeneratedRequestManagerFactory();
  }
}
