/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.level.storage;

import java.nio.file.Path;

/** The saves folder; an access is one open world folder. */
public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    public LevelStorageAccess createAccess(String levelId) {
        return new LevelStorageAccess(levelId, baseDir.resolve(levelId));
    }

    public Path getBaseDir() { return baseDir; }

    public class LevelStorageAccess {
        private final String levelId;
        private final Path levelDirectory;

        LevelStorageAccess(String levelId, Path levelDirectory) {
            this.levelId = levelId;
            this.levelDirectory = levelDirectory;
        }

        public String getLevelId() { return levelId; }
        public Path getLevelPath(LevelResource resource) { return levelDirectory.resolve(resource.id()).normalize(); }
        public LevelStorageSource parent() { return LevelStorageSource.this; }
    }
}
