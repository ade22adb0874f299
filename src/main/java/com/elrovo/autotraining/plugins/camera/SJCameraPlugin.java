package com.elrovo.autotraining.plugins.camera;

import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;

/**
 * Registered by MainActivity as SJCamera. It has no methods yet.
 */
@NativePlugin(name = "SJCamera")
public class SJCameraPlugin extends Plugin {
}
