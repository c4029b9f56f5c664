/*
 * Runs scripted dialogue in a panel at the bottom of the screen. loadScene picks a scene's array
 * of lines, resetDialog wraps the first one, each update call moves on a page or a line, and paint
 * draws the current page. wrapText fills wrappedLines and sets the static row and page counters
 * that update and drawWrappedText read, so it must run whenever the current line changes. After
 * the last page of the last line, update returns control through app.actionState and releases the
 * scene text.
 */
import javax.microedition.lcdui.Graphics;

public class Talk {

    GameCanvas app;
    String[] lines;
    /**
     * Index into lines of the entry being shown.
     */
    byte lineIndex;
    String currentLine;
    /**
     * Only the value 16 triggers the state reset in update.
     */
    byte phase;
    /**
     * Rows of the current line after wrapping; the same 30 slots are reused by every wrap.
     */
    String[] wrappedLines = new String[30];
    byte charIndex = 0;
    /**
     * Count of row breaks found by wrapText. Rows 0 to numLines are drawn, so an entry ending in a
     * newline leaves an empty final row.
     */
    static byte numLines = 0;
    static byte currentPageIndex = 0;
    static byte linesPerPage = 2;
    static byte numPages = 0;

    /**
     * Keeps the canvas whose fields update and paint read and write, and sets the shared status
     * text.
     */
    Talk(GameCanvas app) {
        this.app = app;
        
        GameCanvas.statusText = "叶文星";

        System.out.println("Talk init");
    }

    /**
     * Replaces lines with the script for scene num. Any number outside 0 to 16 leaves the previous
     * lines in place. Most entries end in a newline, which wrapText counts as a row break.
     */
    public void loadScene(byte num) 
	{
        switch (num) 
        {
			case 0:
				this.lines = new String[] {
					"君无忌：奉义父之命，已诛杀青龙帮主独孤城，现下可以回去复命了！可是，他临死前的眼神，是那么的正直刚毅。难道……我不该杀他？\n",
					"不想了，义父说他该死，他就一定是罪大恶极之人……\n",
					"按键说明：2、4、6、8键行走，5键攻击；7键施放魔法；游戏中记得不时地保存进度。\n"
				};
				break;

			case 1:
				this.lines = new String[] {
					"君无忌：姑娘出手也忒毒辣了！\n",
					"虞飞凤：废话！快叫独孤城出来送死！\n",
					"君无忌：他已经死了，不能再出来送死了！\n",
					"虞飞凤：本姑娘要杀他，他怎么敢先死！\n",
					"君无忌：我要杀他，他不敢也不行了。\n",
					"虞飞凤：你杀了本姑娘要杀的人，就要拿你的命来抵！看你也像个练家子，亮兵器吧！\n",
					"大嘴：你们闹腾吧，老子脚底抹油先……\n"
				};
				break;
			case 2:
				this.lines = new String[] {
					"君无忌：真是个难缠的家伙……\n"
				};
				break;
			case 3:
				this.lines = new String[] {
					"虞飞凤：想来你也就这三脚猫的功夫，哼哼！\n",
					"虞飞凤：只是本姑娘今日缺了兴致，改日再向你讨回这条人命！\n",
					"虞飞凤：咱们青山不改，绿水长流！有种的留下名来！\n",
					"君无忌：行不更名，坐不改姓。君无忌！\n",
					"虞飞凤：好你个君无忌！你可知我是“火神教”的人！\n",
					"君无忌：管他甚么火神水神。在下要告辞了！这条人命姑娘想要的话，随时来讨去好了！\n",
					"虞飞凤：你……哼！\n"
				};
				break;
			case 4:
				this.lines = new String[] {
					"君无忌：现在还不能过去。"
				};
				break;
			case 5:
				this.lines = new String[] {
					"虞沧海：无忌，任务可是完成了？\n",
					"君无忌：……是的！\n",
					"虞沧海：你一向都没让我失望过！这青龙会盘踞在湄公河，势力庞大，多年来为非作歹骚扰乡民……现在独孤城已死，其余一群乌合之众，也成不了什么气候！\n",
					"君无忌：义父，我想回家看看我爹。\n",
					"虞沧海：哎，眼下有件十万火急的事情，只好义父亲自出马了……只是不知，老夫这把老骨头还中不中用哦……\n",
					"君无忌：义父！你有什么差遣，尽管吩咐……徒儿迟些再去看望爹爹吧！反正已经离别十多年了，也不差这几天功夫。\n",
					"虞沧海：啊！那真是辛苦你了！义父得到情报，西边“火神教”近日一反常态偃旗息鼓，怕是在酝酿什么惊天的阴谋，你的众多兄弟我都不放心他们，你速速下山打探一下，打探清楚尽快回来！\n"
				};
				break;
			case 6:
				this.lines = new String[] {
					"虞沧海：大丈夫有所为，有所不为！希望你能帮义父实现“消除厮杀，安定江湖”的大业！\n",
					"君无忌：是……"
				};
				break;
			case 7:
				this.lines = new String[] {
					"君无忌：踢馆了，踢馆了！邪魔外道，统统出来受死！\n",
					"火神圣女：哼，乘人之危的卑鄙小人，待教主出关，必定血洗江湖！\n",
					"君无忌：既如此，只怪我运气好！\n"
				};
				break;
			case 8:
				this.lines = new String[] {
					"君无忌：师父他老人家就在上头了。"
				};
				break;
			case 9:
				this.lines = new String[] {
					"虞沧海：无忌，你回来就太好了！可有什么消息吗？\n",
					"君无忌：魔教教主很可能秘密闭关修炼！\n",
					"虞沧海：闭关……",
					"君无忌：从种种迹象来看，是的！\n",
					"虞沧海：这短暂的平静过后，将会是一场更加猛烈的腥风血雨啊！\n",
					"虞沧海：看来，我们要早做部署才行……\n",
					"虞沧海：无忌，你去看你的父亲吧！义父需要点时间，想一个万全的计划。\n",
					"君无忌：孩儿会快去快回！\n"
				};
				break;
			case 10:
				this.lines = new String[] {
					"君无忌：既已查明原因，应速速回禀义父才是！\n"
				};
				break;
			case 11:
				this.lines = new String[] {
					"君一寒：什么都没有了……\n",
					"君无忌：……你，可是君一寒！\n",
					"君一寒：你怎么知道我的名字……是虞沧海派你来的？\n",
					"君无忌：爹，是孩儿无忌啊！\n",
					"君一寒：无忌？真是无忌……你十二年来音讯全无……爹以为你已经……\n",
					"君无忌：爹啊……\n",
					"君一寒：可惜咱家都……十二年前，我们一家四口来到这卧龙村，过着多么惬意的生活啊！要不是我好奇心重，有一次悄悄跟踪你娘……\n",
					"君一寒：哎！跟男人幽会怎样，逞一时义气又怎样……\n",
					"君无忌：那爹你的腿又怎么……\n",
					"君一寒：后来，我找那个男人决斗，结果折了双腿！你妹妹也被抢走了……\n",
					"君无忌：那娘她……\n",
					"君一寒：你娘为了救我，以死相求……自刎了！是我对不住你娘啊！要不是我胸无大志，只图苟安于山野，你娘也不会……我配不上她，她需要一个威风八面的男人啊！\n",
					"君无忌：……\n",
					"君一寒：儿啊，大丈夫有所必为！爹把这些年苦心研究的“万剑诀”传授给你，希望你能利用它克制虞沧海！\n",
					"君无忌：儿明白！只要找到仇人，我一定将他碎尸万段……\n",
					"君一寒：记住，大丈夫以事业为重！报仇的事，需小心计划！还有，找到你妹妹飞凤，照顾好她！\n",
					"君无忌：爹请放心，儿不会让你失望的！\n",
					"君一寒：好，好……你去吧，没混出个名堂，不要回来见我！\n",
					"君无忌：爹！儿走了，你自己要多多保重！\n",
					"君一寒：走吧，走吧。爹等着你衣锦还乡……\n"
				};
				break;
			case 12:
				this.lines = new String[] {
					"虞飞凤：小子，我四处寻你不着，你自己倒送上门来了啊！\n",
					"君无忌：姑娘，我们无仇无怨，你又何必……\n",
					"虞飞凤：少废话！本姑娘今天来，一定要与你决一雌雄！\n",
					"君无忌：……\n"
				};
				break;
			case 13:
				this.lines = new String[] {
					"虞飞凤：可恶！一别几日，竟已如此强大！不过你等着，我们还会再见面的……\n"
				};
				break;
			case 14:
				this.lines = new String[] {
					"君无忌： ……\n",
					"君无忌：现在，再帮义父解决掉“火神教”，我就要开始准备，自己的事情！爹，你看孩儿的吧！\n",
					"君无忌：期待我在侠客行二的表现吧！\n"
				};
				break;
			case 15:
				this.lines = new String[] {
					"君一寒:走吧，走吧。爹等着你衣锦还乡……\n"
				};
				break;
			case 16:
				this.lines = new String[] {
					"君无忌：哇……可惜我家仇未报，壮志未酬……\n"
				};
				break;
			default:
				break;
		}
    }

    /**
     * Needs lines from loadScene. Wrapping resets the page to 0.
     */
    public void resetDialog() 
	{
		this.lineIndex = 0;
		this.loadCurrentLine();
		// 160 is the panel width passed to wrapText, so rows break once they are wider than 150
		// pixels.
		this.wrapText(this.currentLine, 160);
    }

    public void update() 
	{
		// phase 16 restores the game state before the dialogue ends
		if (this.phase == 16) 
		{
			this.app.flags[1] = 0;
			this.app.stage = 1;
			this.app.pendingState = 3;
			this.app.animFrame = 0;
			this.app.overlayMode = 3;
			this.app.inBattle = false;
			this.app.menuIndex = 0;
			this.app.actionState = 0;
			this.app.app.music.control(2);
		}

		// Each call moves one page forward. With a single page the counter is not checked, and
		// drawWrappedText clamps it back into range.
		this.currentPageIndex++;
		if (this.numPages == 1) {
			if (this.lineIndex < this.lines.length - 1) 
			{
				this.lineIndex++;
				this.loadCurrentLine();
				this.wrapText(this.currentLine, 160);
			} 
			else
			{
				// Past the final line, a pending death flag is consumed and actionState becomes 3;
				// otherwise it becomes 0.
				if(this.app.dead)
				{
					this.app.dead = false;
					this.app.actionState = 3;
				}else{
					this.app.actionState = 0;
				}
			}
		} 
		else if (this.currentPageIndex > this.numPages - 1) 
		{
			if (this.lineIndex < this.lines.length - 1) 
			{
				this.lineIndex++;
				this.loadCurrentLine();
				this.wrapText(this.currentLine, 160);
			} 
			else
			{
				if(this.app.dead)
				{
					this.app.dead = false;
					this.app.actionState = 3;
				}else{
					this.app.actionState = 0;
				}
			}
		}


		// Once actionState is anything but 1, the script and rows are released, so a new loadScene
		// must come before the next resetDialog.
		if (this.app.actionState != 1) 
		{
			this.lines = null;
			for (byte i = 0; i < this.wrappedLines.length; i++) {
				this.wrappedLines[i] = null;
			}
		}

		if (this.app.actionState != 1) 
		{
			this.lines = null;
			System.gc();
			return;
		}
    }

    public void prevLine() 
	{
		// Does nothing on the first line. Re-wrapping returns to the first page of the earlier
		// line.
		if (this.lineIndex > 0) 
		{
			this.lineIndex--;
			this.loadCurrentLine();
			this.wrapText(this.currentLine, 160);
		}
    }

    public void loadCurrentLine() 
	{
		// Requires lines to be set and lineIndex to lie within it.
		this.currentLine = this.lines[this.lineIndex];
    }

    public void paint(Graphics g)
    {
        // Resets app.mode2 and hasDrop every frame, then draws the panel and the text inset inside
        // it.
        this.app.mode2 = 0;
        this.app.hasDrop = false;
       this.app.setViewClip(g);
	   this.app.drawPanel(g, 0, 159, 175, 44, true);

		this.drawWrappedText(g, 6, 162);
	}

    public void drawBox(Graphics g, int x, int y, int w, int h, boolean isWide) {
        // Draws an outer outline, a second outline inset by 1, a fill inset by 3 and an outline
        // inset by 2 around the fill.
        this.app.setViewClip(g);
        g.setColor(4469504);
        g.drawRect(x, y, w, h);
        g.setColor(13417352);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(7426071);
        g.fillRect(x + 3, y + 3, w - 5, h - 5);
        g.setColor(4469504);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
    }

    public void drawWrappedText(Graphics g, int x, int y) 
	{
        // Widens the clip to the full 176x208 screen before the text is drawn.
        g.setClip(0, 0, 176, 208);
        // keep the page index within the wrapped text
        if (Talk.currentPageIndex * Talk.linesPerPage > Talk.numLines) {
            // For example, with numLines 3 and page 2, 4 > 3, so the page becomes 1.
            Talk.currentPageIndex = (byte) (Talk.numLines / Talk.linesPerPage);
        }
        // Draws up to linesPerPage rows and stops after row numLines. Each row is placed
        // fontHeight below the one before it within the page, so page 1 with numLines 3 draws rows
        // 2 and 3.
        for (int i = Talk.currentPageIndex * Talk.linesPerPage; i < (Talk.currentPageIndex + 1) * Talk.linesPerPage && i <= Talk.numLines; i++) {
            String lineStr = this.wrappedLines[i];
            this.app.drawOutlinedText(g, lineStr, x, y + (i - Talk.currentPageIndex * Talk.linesPerPage) * this.app.fontHeight, 11865331, 15198183);
        }
    }

    public void wrapText(String text, int panelWidth) {
        // Resets every slot to an empty string so that appending starts fresh.
        for (int i = 0; i < this.wrappedLines.length; i++) {
            this.wrappedLines[i] = "";
        }

        this.charIndex = 0;
        Talk.numLines = 0;
        while (this.charIndex < text.length()) {
            // A newline ends the row and is not stored.
            if (text.charAt(this.charIndex) == '\n') {
                Talk.numLines++;
            } else {
                this.wrappedLines[Talk.numLines] = this.wrappedLines[Talk.numLines] + text.charAt(this.charIndex);

                // break the line when it gets wider than the panel
                if (this.app.font.stringWidth(this.wrappedLines[Talk.numLines]) > panelWidth - 10) {
                    Talk.numLines++;
                    
                    // If a width break falls just before a newline, that newline is skipped so it
                    // does not create an empty row.
                    if (this.charIndex + 1 < text.length() && text.charAt(this.charIndex + 1) == '\n') {
                        this.charIndex++;
                    }
                }
            }
            this.charIndex++;
        }         

        this.currentPageIndex = 0;
        // numPages is numLines divided by linesPerPage, rounded up: 3 breaks give 2 pages, and 4
        // breaks also give 2.
        if (Talk.numLines % Talk.linesPerPage != 0) {
            this.numPages = (byte) (Talk.numLines / Talk.linesPerPage + 1);
        } else {
            this.numPages = (byte) (Talk.numLines / Talk.linesPerPage);
        }

        // An entry with no break, such as a short line with no trailing newline, gives 0 and is
        // shown as one page.
        if (this.numPages == 0) {
            this.numPages = 1;
        }
    }
}
