/*
 * Holds the scripted dialogue for numbered scenes, wraps the current line into display rows, and
 * shows them two rows per page inside a framed box. loadScene fills the line array, and start
 * shows its first line. After that, update moves to the next page or line, and previousLine moves
 * back one line. Each line change calls paginate, which rebuilds pageLines and the static
 * lineCount, pageIndex and pageCount that drawPage reads. When the last line is passed, update
 * sets game.gameState away from 1 and drops the buffers, so loadScene must run again before the
 * next start.
 */
import javax.microedition.lcdui.Graphics;

public class DialogueBox {
    GameCanvas game;
    String currentLine;
    String[] lines;
    /**
     * Index into lines of the line being shown; byte-sized, so a scene's array is only reachable
     * up to 127 entries.
     */
    byte lineIndex;
    /**
     * Wrapped rows of the current line only; paginate clears and refills all 30 slots each time a
     * line changes.
     */
    String[] pageLines = new String[30];
    byte parseIndex = 0;
    byte pendingFlag;
    /**
     * Index of the last row paginate wrote, not a count: "AB\n" yields 1, with row 1 left empty.
     */
    static byte lineCount = 0;
    static byte pageIndex = 0;
    static byte linesPerPage = 2;
    static byte pageCount = 0;

    DialogueBox(GameCanvas game)
    {
        this.game = game;
        GameCanvas.blank = "林海生";
        System.out.println("Talk init");
    }

    /**
     * Scene numbers 0 to 16 each assign a new array; any other value leaves lines as it was, which
     * may be null after update ends a dialogue.
     */
    public void loadScene(byte scene) {
        switch (scene) {
            case 0:
                lines = new String[]{
                	"君无忌：奉义父之命，已诛杀青龙帮主独孤城，现下可以回去复命了！可是，他临死前的眼神，是那么的正直刚毅。难道……我不该杀他？\n",
                	"不想了，义父说他该死，他就一定是罪大恶极之人……\n",
                	"按键说明：2、4、6、8键行走，5键攻击；7键施放魔法；游戏中记得不时地保存进度。\n"
                };
                break;
            case 1:
            	lines = new String[]{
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
            	lines = new String[]{
            		"君无忌：真是个难缠的家伙……\n"
            	};
            	break;
            case 3:
            	lines = new String[]{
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
        	lines = new String[]{
        		"君无忌：现在还不能过去。"
        	};
        	break;
        case 5:
        	lines = new String[]{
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
        	lines = new String[]{
        		"虞沧海：大丈夫有所为，有所不为！希望你能帮义父实现“消除厮杀，安定江湖”的大业！\n",
        		"君无忌：是……"
        	};
            break;
        case 7:
        	lines = new String[]{
        		"君无忌：踢馆了，踢馆了！邪魔外道，统统出来受死！\n",
        		"火神圣女：哼，乘人之危的卑鄙小人，待教主出关，必定血洗江湖！\n",
        		"君无忌：既如此，只怪我运气好！\n"
        	};
            break;
        case 8:
        	lines = new String[]{
        		"君无忌：师父他老人家就在上头了。"
        	};
            break;
        case 9:
        	lines = new String[]{
        		"虞沧海：无忌，你回来就太好了！可有什么消息吗？\n",
        		"君无忌：魔教教主很可能秘密闭关修练！\n",
        		"虞沧海：闭关……",
        		"君无忌：从种种迹象来看，是的！\n",
        		"虞沧海：这短暂的平静过后，将会是一场更加猛烈的腥风血雨啊！\n",
        		"虞沧海：看来，我们要早做部署才行……\n",
        		"虞沧海：无忌，你去看你的父亲吧！义父需要点时间，想一个万全的计划。\n",
        		"君无忌：孩儿会快去快回！\n"
        	};
            break;
        case 10:
        	lines = new String[]{
        		"君无忌：既已查明原因，应速速回禀义父才是！\n"
        	};
            break;
        case 11:
        	lines = new String[]{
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
        	lines = new String[]{
        		"虞飞凤：小子，我四处寻你不着，你自己倒送上门来了啊！\n",
        		"君无忌：姑娘，我们无仇无怨，你又何必……\n",
        		"虞飞凤：少废话！本姑娘今天来，一定要与你决一雌雄！\n",
        		"君无忌：……\n"
        	};
        		break;
        case 13:
        	lines = new String[]{
        		"虞飞凤：可恶！一别几日，竟已如此强大！不过你等着，我们还会再见面的……\n"
        	};
            break;
        case 14:
        	lines = new String[]{
        		"君无忌： ……\n",
        		"君无忌：现在，再帮义父解决掉“火神教”，我就要开始准备，自己的事情！爹，你看孩儿的吧！\n",
        		"君无忌：期待我在侠客行二的表现吧！\n"
        	};
            break;
        case 15:
        	lines = new String[]{"君一寒:走吧，走吧。爹等着你衣锦还乡……\n"};
            break;
        case 16:
        	lines = new String[]{"君无忌：哇……可惜我家仇未报，壮志未酬……\n"};
            break;
        }
    }

    /**
     * Requires loadScene first, since it reads lines[0]; width 110 makes paginate wrap rows past
     * 100 pixels.
     */
    public void start() {
        lineIndex = 0;
        updateCurrentLine();
        paginate(currentLine, 110);
    }

    public void update() {
    	// reset and return to the logo screen
    	if(game.playerHp <= 0){
         	game.releaseImages();
        	game.releaseFrames();
        	game.flags[1] = 0;
    		game.areaType = 1;
    		game.helpImage = game.loadRes("logo");
    		game.pendingDir = 3;
    		game.animFrame = 0;
    		game.mode = 3;
    		game.paused = false;
    		game.menuCursor3 = 0;
    		game.gameState = 0;
    	}
        // paginate resets pageIndex to 0, so with pageCount 3 the calls show pages 1 and 2, and
        // the third call moves on to the next line.
        pageIndex++;
        if (pageCount == 1) {
            if (lineIndex < lines.length - 1) {
                lineIndex++;
                updateCurrentLine();
                paginate(currentLine, 110);
            } else {
            	// Ending the last line goes to gameState 3 once if bridgeOn was set, clearing it;
            	// otherwise it goes to state 0.
            	if(game.bridgeOn){
	            	game.bridgeOn = false;
	            	game.gameState = 3;
            	}else{
            		game.gameState = 0;
            	}
            }
        } else if (pageIndex > pageCount - 1) {
            // last page of the current line shown: advance to the next line
            if (lineIndex < lines.length - 1) {
                lineIndex++;
                updateCurrentLine();
                paginate(currentLine, 110);
            } else {
            	if(game.bridgeOn){
	            	game.bridgeOn = false;
	            	game.gameState = 3;
            	}else{
            		game.gameState = 0;
            	}
            }

        }

        // Any state other than 1, including the 0 set by the death reset above, releases the line
        // array and clears every row slot.
        if (game.gameState != 1) {
            lines = null;
            for (byte i = 0; i < pageLines.length; i++) {
                pageLines[i] = null;
            }
        }

        if (game.gameState != 1) {
            lines = null;
            // Asks the VM to reclaim the dropped string arrays now that the dialogue is over.
            System.gc();
        }
    }

    public void previousLine() {
        if (lineIndex > 0) {
            lineIndex--;
            updateCurrentLine();
            paginate(currentLine, 110);
        }
    }

    public void updateCurrentLine() {
        currentLine = lines[lineIndex];
    }

    public void render(Graphics g) {
        drawFrame(g, 2, 91, 122, 36, false);
        drawPage(g, 9, 96);
        game.clipToScreen(g);
        // True while a later page of this line exists (pageIndex + 1 at most pageCount - 1) or
        // another line follows; the clip then narrows to a 7×12 area that shifts with
        // game.animFrame.
        if ((pageIndex + 1 <= pageCount - 1) || lineIndex < lines.length - 1) {
            g.setClip(166, 178 + game.animFrame, 7, 12);
        }
    }

    /**
     * The outer dark border, a light border inset by 1, and a fill inset by 3 are drawn in that
     * order; the dark rectangle inset by 2 comes last so it sits on the fill's edge.
     */
    public void drawFrame(Graphics g, int x, int y, int width, int height, boolean filled) {
        g.setColor(0x443300);
        g.drawRect(x, y, width, height);
        g.setColor(0xCCBB88);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(0x715017);
        g.fillRect(x + 3, y + 3, width - 5, height - 5);
        g.setColor(0x443300);
        g.drawRect(x + 2, y + 2, width - 4, height - 4);
    }

    public void drawPage(Graphics g, int x, int y) {
        // Resets the clip to the full 176×208 area, undoing the narrow clip render may have left.
        g.setClip(0, 0, 176, 208);
        String s = "";
        // Keeps the page inside the rows that exist: with lineCount 3, a pageIndex of 2 gives 4 >
        // 3, so it is clamped to 1.
        if (pageIndex * linesPerPage> lineCount){
        	pageIndex = (byte)(lineCount/linesPerPage);
        }
        // Draws rows pageIndex*2 and pageIndex*2+1, stopping at lineCount, each spaced fontHeight
        // + 4 pixels below the last.
        for (int idx = pageIndex * linesPerPage; idx < ((pageIndex + 1) * linesPerPage ) && idx <= lineCount; idx++) {
            String line = pageLines[idx];
            game.drawOutlinedText(g, line, x, y + ((idx - pageIndex * linesPerPage) * (game.fontHeight + 4)), 0xB50CF3, 0xE7E7E7);
        }
    }

    // splits text into display lines at '\n' or when a line gets wider than maxWidth - 10
    public void paginate(String text, int maxWidth) {
        for (int index = 0;index < pageLines.length; index++) {
            pageLines[index] = "";
        }
        parseIndex = 0;
        lineCount = 0;
        while (parseIndex < text.length()) {
            if (text.charAt(parseIndex) == '\n') {
                lineCount++;
            } else {
                pageLines[lineCount] = pageLines[lineCount] + text.charAt(parseIndex);

                // The character that crosses the limit stays on the row, so a row can end slightly
                // wider than maxWidth - 10.
                if(game.font.stringWidth(pageLines[lineCount]) > maxWidth - 10){
                	lineCount++;

                	// skip a newline that directly follows a wrap
                	if(parseIndex + 1 < text.length() ){
                	    if(text.charAt(parseIndex + 1) == '\n' ){
                	    	parseIndex++;
                	    }
                	}
                }
            }
            parseIndex++;
        }
        pageIndex = 0;
        // Page count is lineCount divided by 2, rounded up: 3 gives 2 and 4 gives 2.
        if (lineCount % linesPerPage != 0) {
            pageCount = (byte) (lineCount / linesPerPage + 1) ;
        } else {
            pageCount = (byte) (lineCount / linesPerPage);
        }
        // A line with no '\n' that fits on one row leaves lineCount at 0; forcing one page still
        // shows row 0 and lets update advance.
        if (pageCount == 0){
        	pageCount = 1;
        }
    }
}
