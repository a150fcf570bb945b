// Stand-in for JEI's IRecipeRegistration: what a plug-in adds, here information pages for items.
package mezz.jei.api.registration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IRecipeRegistration {
    void addItemStackInfo(ItemStack stack, Component... description);
}
