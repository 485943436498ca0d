// Stand-in for the interface that Sable's own mixin adds to ClipContext (Sable can't be had here).
package dev.ryanhcode.sable.mixinterface.clip_overwrite;

import dev.ryanhcode.sable.sublevel.SubLevel;

public interface ClipContextExtension {

    void sable$setDoNotProject(boolean doNotProject);

    void sable$setIgnoredSubLevel(SubLevel subLevel);
}
