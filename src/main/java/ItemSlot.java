/**
 * Plain record of an item id, a count, a type byte and an equipped flag, set by the constructor.
 */
class ItemSlot {

    int itemId;
    int count;
    byte type;
    boolean equipped;

    ItemSlot(int itemId, int count, byte type, boolean equipped) {
        this.itemId = itemId;
        this.count = count;
        this.type = type;
        this.equipped = equipped;
    }
}
