/*
 * Passes each of Glide's app-module hooks on to one GlideAppModule instance. It also supplies the
 * request-manager factory, so every manager Glide builds through it is of the app's own type.
 * applyOptions, registerComponents and isManifestParsingEnabled each return or act only through
 * that instance, and no module classes are excluded.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.calmevex.stu.glidemodule.GlideAppModule;
import com.calmevex.stu.glidemodule.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * Hand-written in the form of Glide's annotation processor output, as the glidemodule copies are:
 * Glide finds this class by name and through it applies GlideAppModule and makes every request
 * manager a GlideRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * One module object per instance of this class, so options and component registration act on
     * the same object.
     */
    private final GlideAppModule appGlideModule = new GlideAppModule();

    /**
     * The context parameter is not used here.
     */
    GeneratedAppGlideModuleImpl(Context context) {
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
        // If this returns true, Glide also looks for modules declared in the manifest.
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty set, so no module found elsewhere is excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                // The retriever calls this for each request manager it creates, so each one it
                // hands out is a GlideRequestManager.
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
