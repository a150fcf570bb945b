// Stand-in for Minecraft's Player: a living entity standing in the world, with attack damage 1,
// that attacks and interacts with entities and shows messages by printing their text.
package net.minecraft.world.entity.player;

import java.io.PrintStream;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    /** Where displayClientMessage prints. */
    public PrintStream chat = System.out;

    public Player(Level level) { super(EntityType.PLAYER, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }
    public void displayClientMessage(Component message, boolean actionBar) { chat.println(message.getString()); }
    /** A melee hit for the player's attack damage. */
    public boolean attack(Entity target) { return target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE)); }
    public InteractionResult interactOn(Entity target, InteractionHand hand) { return target.interact(this, hand); }
    /** A dead player stays in the world, as it would until it respawns. */
    @Override protected void tickDeath() { deathTime++; }
}
