/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Objectives by name, each with a score per holder name. */
public class Scoreboard {
    private static final class Score implements ReadOnlyScoreInfo, ScoreAccess {
        private int value;
        @Override public int value() { return value; }
        @Override public int get() { return value; }
        @Override public void set(int value) { this.value = value; }
    }

    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<Objective, Map<String, Score>> scores = new HashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }

    public Objective addObjective(String name) {
        // An existing name gives back the existing objective here, unlike Minecraft, which throws
        // IllegalArgumentException.
        return objectives.computeIfAbsent(name, Objective::new);
    }

    public void removeObjective(Objective objective) {
        objectives.remove(objective.getName());
        scores.remove(objective);
    }

    public ReadOnlyScoreInfo getPlayerScoreInfo(ScoreHolder holder, Objective objective) {
        Map<String, Score> byHolder = scores.get(objective);
        return byHolder == null ? null : byHolder.get(holder.getScoreboardName());
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        return scores.computeIfAbsent(objective, ignored -> new HashMap<>())
                .computeIfAbsent(holder.getScoreboardName(), ignored -> new Score());
    }
}
