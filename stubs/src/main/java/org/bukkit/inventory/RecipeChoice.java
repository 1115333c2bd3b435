package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;

/**
 * Stand-in for Paper's RecipeChoice: what fits one recipe slot.
 */
public interface RecipeChoice {

    /**
     * Any of the listed materials fits.
     */
    class MaterialChoice implements RecipeChoice {

        private final List<Material> choices;

        public MaterialChoice(List<Material> choices) {
            this.choices = List.copyOf(choices);
        }

        public List<Material> getChoices() {
            return choices;
        }
    }
}
