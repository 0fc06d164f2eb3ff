// Stand-in for the Bukkit server API (no registry reachable here serves it): a player's 36 slots; the held slot is 0.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
    private static final int MAX_STACK = 64;
    private final ItemStack[] slots = new ItemStack[36];

    /** The held stack, or an AIR stack when the hand is empty. */
    public ItemStack getItemInHand() {
        ItemStack held = slots[getHeldItemSlot()];
        return held == null ? new ItemStack(Material.AIR, 0) : held;
    }

    public int getHeldItemSlot() {
        return 0;
    }

    /** The first empty slot, or -1 when every slot is taken. */
    public int firstEmpty() {
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] == null) {
                return slot;
            }
        }
        return -1;
    }

    /** Puts the items into empty slots, in stacks of at most 64; returns what found no slot, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> notAdded = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            int left = item.getAmount();
            for (int slot = firstEmpty(); left > 0 && slot != -1; slot = firstEmpty()) {
                ItemStack stack = new ItemStack(item.getType(), Math.min(left, MAX_STACK), item.getDurability());
                stack.setItemMeta(item.getItemMeta());
                slots[slot] = stack;
                left -= stack.getAmount();
            }
            if (left > 0) {
                ItemStack rest = new ItemStack(item.getType(), left, item.getDurability());
                rest.setItemMeta(item.getItemMeta());
                notAdded.put(index, rest);
            }
        }
        return notAdded;
    }

    public void clear(int slot) {
        slots[slot] = null;
    }
}
