/**
 * Builds an item by copying its price, power and name from three parallel static tables indexed by
 * its type code, where index 0 holds empty entries.
 */
class GameItem {
  byte itemType;
  byte state;
  static byte grade = 3;
  short price, power;
  String name = "";
  static short[] prices = { 0, 300, 600, 1000, 1500, 1200, 1500, 150, 250, 100, 150, 300, 700, 1000, 1500, 250, 450, 1000, 1500 };
  static short[] powers = { 0, 5, 9, 13, 25, 15, 15, 400, 100, 100, 50, 2, 4, 5, 10, 2, 3, 8, 12 };
  static String[] names = { "", "长剑", "紫晶宝剑", "五毒刺", "倚天剑", "寒冰刃", "玄铁重剑", "回天妙药", "生灵药水", "疗伤药水", "还灵药水",
      "鹿皮帽", "寒铁盔", "无极盔", "五鬼头盔", "布衣", "武士服", "黄金铠", "天蚕宝甲" };

  /**
   * The type must be 0 to 18 or the lookups throw ArrayIndexOutOfBoundsException; type 4, for
   * example, gets price 1500 and power 25.
   */
  GameItem(byte type) {
    itemType = type;
    state = 0;
    price = prices[type];
    power = powers[type];
    name = names[type];
  }
}
