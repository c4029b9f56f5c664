class Item
{
    byte typeIndex; // 物品类型索引：0=无, 1-6=武器, 7-10=药, 11-14=头盔, 15-18=衣甲
    byte count;
    static byte maxStack = 3;
    
    short price;
    short attack;
    String name = "";

    // 每种物品的属性
    // 0:无, 1:长剑, 2:紫晶宝剑, 3:五毒刺, 4:倚天剑, 5:寒冰刃, 6:玄铁重剑,
    // 7:回天妙药, 8:生灵药水, 9:疗伤药水, 10:还灵药水, 11:鹿皮帽, 12:寒铁盔,
    // 13:无极盔, 14:五鬼头盔, 15:布衣, 16:武士服, 17:黄金铠, 18:天蚕宝甲
    static short[] prices = {0, 300, 600, 1000, 1500, 1200, 1500, 150, 250, 100, 150,
                             300, 700, 1000, 1500, 250, 450, 1000, 1500};
    static short[]  attacks = {0, 5, 9, 13, 25, 15, 15, 400,100, 100, 50, 2, 4, 5, 10, 2, 3, 8, 12};
    static String[] names = { "", "长剑", "紫晶宝剑", "五毒刺", "倚天剑", "寒冰刃", "玄铁重剑",
    		"回天妙药", "生灵药水", "疗伤药水", "还灵药水", "鹿皮帽", "寒铁盔", "无极盔", "五鬼头盔",
    		"布衣", "武士服", "黄金铠", "天蚕宝甲" };


    Item(byte typeIndex)
    {
    	this.typeIndex = typeIndex;
    	count = 0;
    	// 根据typeIndex设置属性
    	this.price = prices[typeIndex];
    	this.attack = attacks[typeIndex];
    	this.name = names[typeIndex];
    }
}
