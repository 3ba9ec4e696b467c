package veldator.bowling;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

import app.game.GameCenter;

public class BowlingCanvas extends Canvas{
	/**
	 * Labels the canvas shows. Slot 0 is the game-center entry; GameMIDlet.loadProperties replaces
	 * it with 13, 14 or 15 by the flag combination.
	 */
	public static String menuItems[] = {"游戏中心","开始游戏","难度","声音","退出","简单","普通","困难","开","关","菜单","暂停","按任意键继续","更多游戏","游戏中心(在线)","精彩推荐"};
	public static boolean laughAudio = false;
	public static int difficulty = 1;
	public static int round = 1;
	public static boolean pinStanding[] = new boolean[10];
	public static int ballAngle = 270;
	public static int powerCharge = 0;
	public static int hitAngleX = 0;
	public static int hitAngleY = 270;

	// The lane in inches: the ball leaves the foul line at x 0, d 0; the head pin stands D up the
	// lane, the edges are HALF either side, and a ball within TOUCH of a pin's centre hits it.
	static final double D = 90, HALF = 21, TOUCH = 6.7, END = 135;
	static final double PX[] = new double[10], PD[] = new double[10];
	static double bx, bd, slope, curve;
	static boolean gutter;
	static int before;
	static{
		for(int r=0,i=0;r<4;r++)
			for(int k=0;k<=r;k++,i++){
				PX[i]=(2*k-r)*6;
				PD[i]=D+r*10.4;
			}
	}
	static final int HOOK_Y[] = {225,225,270,315,315};
	static final int HOOK_X[] = {4000,2500,0,2500,4000};
	static final String HOOKS[] = {"左旋(强)","左旋","直球","右旋","右旋(强)"};

	static final int TITLE=0,MENU=1,AIM=2,HOOK=3,POWER=4,CPU=5,ROLL=6,SHOW=7,SHEET=8,RESULT=9;
	GameMIDlet midlet;
	int state = TITLE;
	int ticks, sel, key, next, total;
	int aim = 270, hook = 2, powerStep = 300;
	boolean paused, won;
	Opponent player, cpu, cur;
	String msg, upMsg;
	int cx, y0, y1;
	double sx;

	public BowlingCanvas(GameMIDlet m,boolean splash){
		midlet=m;
		setFullScreenMode(true);
	}

	public BowlingCanvas(GameMIDlet m){
		this(m,false);
		try{
			RecordStore rs=RecordStore.openRecordStore("son",false);
			byte b[]=rs.getRecord(1);
			rs.closeRecordStore();
			GameMIDlet.soundOn=(b[0]=='1');
		}catch(Exception e){
		}
	}

	static void writeRecord(String name,byte[] data,int index){
		try{
			RecordStore rs=RecordStore.openRecordStore(name,true);
			if(rs.getNumRecords()>index)
				rs.setRecord(index+1,data,0,data.length);
			else
				rs.addRecord(data,0,data.length);
			rs.closeRecordStore();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** One frame: a waiting key, the update, the repaint, then a short sleep. */
	public void runGameLoop(){
		if(isShown()){
			int k=key;
			key=0;
			if(k!=0)
				input(k);
			if(!paused)
				update();
			repaint();
		}
		if(laughAudio){
			laughAudio=false;
			if(GameMIDlet.soundOn){
				new Thread(){
					public void run(){
						try{
							for(int i=0;i<4;i++){
								Manager.playTone(76-i*3,120,80);
								Thread.sleep(170);
							}
						}catch(Throwable t){
						}
					}
				}.start();
			}
		}
		try{
			Thread.sleep(50);
		}catch(InterruptedException e){
		}
	}

	public void hideNotify(){
		if(state>=AIM&&state<=SHEET)
			paused=true;
	}

	protected void keyPressed(int k){
		key=k;
	}

	protected void keyRepeated(int k){
		if(state==AIM)
			key=k;
	}

	void input(int k){
		if(paused){
			paused=false;
			return;
		}
		int a=0;
		try{
			a=getGameAction(k);
		}catch(Exception e){
		}
		switch(state){
			case TITLE:
				state=MENU;
				break;
			case MENU:
				if(a==UP)
					sel=(sel+4)%5;
				else if(a==DOWN)
					sel=(sel+1)%5;
				else if(a==FIRE)
					choose();
				break;
			case SHEET:
				cur=player;
				turn();
				break;
			case RESULT:
				if(ticks<10)
					break;
				if(won&&round<3){
					round++;
					newRound();
				}else
					state=MENU;
				break;
			default:
				if(k==-7)
					state=MENU;
				else if(state==AIM){
					if(a==LEFT&&ballAngle>250)
						ballAngle--;
					else if(a==RIGHT&&ballAngle<290)
						ballAngle++;
					else if(a==FIRE){
						aim=ballAngle;
						state=HOOK;
					}
				}else if(state==HOOK){
					if(a==LEFT&&hook>0)
						hook--;
					else if(a==RIGHT&&hook<4)
						hook++;
					else if(a==FIRE){
						powerCharge=0;
						state=POWER;
					}
					hitAngleY=HOOK_Y[hook];
					hitAngleX=HOOK_X[hook];
				}else if(state==POWER&&a==FIRE){
					startBall();
					state=ROLL;
				}
		}
	}

	void choose(){
		switch(sel){
			case 0:
				openCenter();
				break;
			case 1:
				round=1;
				total=0;
				player=new Opponent(0,true);
				newRound();
				break;
			case 2:
				difficulty=(difficulty+1)%3;
				break;
			case 3:
				GameMIDlet.soundOn=!GameMIDlet.soundOn;
				break;
			case 4:
				GameMIDlet.running=false;
		}
	}

	/** Menu entry 0: the game center, online when firstFlag is on. It gives the display back here. */
	void openCenter(){
		GameCenter.setAppCredentials(2001,"bw-key","bw-secret-2026");
		GameCenter.setSoftKeys(-6,-7);
		if(GameMIDlet.firstFlag)
			GameCenter.start(midlet);
		else
			GameCenter.startOffline(midlet);
	}

	void newRound(){
		int w=player.wins;
		player=new Opponent(0,true);
		player.wins=w;
		cpu=new Opponent(round,false);
		score(player);
		score(cpu);
		cur=player;
		rack();
		turn();
	}

	/** Readies the next ball of the bowler whose turn it is. */
	void turn(){
		ticks=0;
		bx=bd=0;
		gutter=false;
		if(cur==player){
			ballAngle=aim;
			hitAngleY=HOOK_Y[hook];
			hitAngleX=HOOK_X[hook];
			state=AIM;
		}else
			state=CPU;
	}

	void update(){
		ticks++;
		switch(state){
			case TITLE:
				if(ticks>40)
					state=MENU;
				break;
			case POWER:
				powerCharge+=powerStep;
				if(powerCharge>=6000||powerCharge<=0){
					powerCharge=powerCharge<=0?0:6000;
					powerStep=-powerStep;
				}
				break;
			case CPU:
				if(ticks>15){
					cur.planShot();
					startBall();
					state=ROLL;
				}
				break;
			case ROLL:
				for(int i=2+powerCharge/1500;i>0;i--)
					if(!step()){
						finish();
						break;
					}
				break;
			case SHOW:
				if(ticks>25)
					advance();
				break;
			case SHEET:
				if(ticks>60){
					cur=player;
					turn();
				}
		}
	}

	/** The ball has stopped: its pins are counted and marked on the bowler's sheet. */
	void finish(){
		int n=before-standing();
		if(gutter)
			msg="洗沟球!";
		else if(n==before)
			msg=before==10?"全中!":"补中!";
		else
			msg="击倒"+n+"瓶";
		if(cur==player?gutter:n==10)
			laughAudio=true;
		next=bowl(cur,n);
		state=SHOW;
		ticks=0;
	}

	void advance(){
		if(next>0)
			rack();
		if(next<2)
			turn();
		else if(cur==player){
			cur=cpu;
			turn();
		}else if(cpu.frame>10)
			endMatch();
		else{
			state=SHEET;
			ticks=0;
		}
	}

	/**
	 * The round is over: a win carries on to the next round, a loss or the third win ends the
	 * match, whose total an online player uploads in the background; upMsg shows the answer.
	 */
	void endMatch(){
		won=player.score>cpu.score;
		total+=player.score;
		if(won)
			player.wins++;
		state=RESULT;
		ticks=0;
		upMsg=null;
		if((!won||round>=3)&&GameMIDlet.firstFlag&&GameCenter.loginInfo!=null){
			upMsg="成绩上传中...";
			final int s=total;
			new Thread(){
				public void run(){
					upMsg=GameCenter.uploadScore(s,"0")[1];
				}
			}.start();
		}
	}

	static void rack(){
		for(int i=0;i<10;i++)
			pinStanding[i]=true;
	}

	static int standing(){
		int n=0;
		for(int i=0;i<10;i++)
			if(pinStanding[i])
				n++;
		return n;
	}

	/** Sets the ball on the foul line with the path that ballAngle, hitAngleX and hitAngleY give. */
	static void startBall(){
		bx=bd=0;
		gutter=false;
		double a=Math.toRadians(ballAngle);
		slope=-Math.cos(a)/Math.sin(a);
		curve=Math.cos(Math.toRadians(hitAngleY))*hitAngleX/1.9e6;
		before=standing();
	}

	/** Rolls the ball one inch up the lane; false once it has left the pin deck. */
	static boolean step(){
		bd+=1;
		if(!gutter){
			slope+=curve;
			bx+=slope;
			if(bx<-HALF||bx>HALF){
				gutter=true;
				bx=bx<0?-HALF-4:HALF+4;
			}else{
				for(int i=0;i<10;i++){
					double dx=PX[i]-bx,dd=PD[i]-bd,r=Math.sqrt(dx*dx+dd*dd);
					if(pinStanding[i]&&r<TOUCH){
						knock(i,dx/r,dd/r,powerCharge/1800);
						slope-=dx/r*600/(powerCharge+2000);
					}
				}
			}
		}
		return bd<END;
	}

	/** Pin i falls along (ux, ud); with force left it takes down the pins in its way. */
	static void knock(int i,double ux,double ud,int force){
		pinStanding[i]=false;
		if(force<=0)
			return;
		for(int j=0;j<10;j++){
			double dx=PX[j]-PX[i],dd=PD[j]-PD[i];
			double along=dx*ux+dd*ud,across=Math.abs(dx*ud-dd*ux);
			if(pinStanding[j]&&along>0&&along<16&&across<6.5){
				double r=Math.sqrt(dx*dx+dd*dd);
				knock(j,dx/r,dd/r,force-1);
			}
		}
	}

	/** Rolls one ball to its end without painting; returns the pins it knocked down. */
	static int roll(){
		startBall();
		while(step())
			;
		return before-standing();
	}

	static String mark(int n){
		return n==0?"-":String.valueOf(n);
	}

	/** The pins of ball i from its mark, -1 when it has none. */
	static int pins(Opponent o,int i){
		String s=o.getLabel(i);
		if(s==null||s.length()==0)
			return -1;
		if(s.equals("X"))
			return 10;
		if(s.equals("/"))
			return 10-pins(o,i-1);
		if(s.equals("-"))
			return 0;
		return Integer.parseInt(s);
	}

	/**
	 * Marks a ball of n pins on the bowler's sheet and moves the bowler on. Returns 0 when the
	 * same bowler throws again at the pins left, 1 when again at a new rack, 2 when the frame is
	 * over (frame then counts on; 11 after the tenth).
	 */
	static int bowl(Opponent o,int n){
		int f=o.frame,i,r;
		if(f<10){
			i=2*f-2;
			if(o.firstRound&&n==10){
				o.setLabel(i,"X");
				o.setLabel(i+1,"");
			}else if(o.firstRound){
				o.setLabel(i,mark(n));
				o.firstRound=false;
				score(o);
				return 0;
			}else
				o.setLabel(i+1,pins(o,i)+n==10?"/":mark(n));
			r=2;
		}else{
			i=o.getLabel(18)==null?18:o.getLabel(19)==null?19:20;
			String p=i==18?"X":o.getLabel(i-1);
			String m=p.equals("X")||p.equals("/")?(n==10?"X":mark(n)):(pins(o,i-1)+n==10?"/":mark(n));
			o.setLabel(i,m);
			if(i==20||(i==19&&!m.equals("/")&&!o.getLabel(18).equals("X")))
				r=2;
			else
				r=m.equals("X")||m.equals("/")?1:0;
		}
		o.firstRound=(r==2);
		if(r==2)
			o.frame++;
		score(o);
		return r;
	}

	/** Fills frameScores (cumulative, -1 while not known) and score from the bowler's marks. */
	static void score(Opponent o){
		int b[]=new int[24],start[]=new int[11],n=0,f,i,v,t=0;
		for(f=1;f<=10;f++){
			start[f]=n;
			for(i=2*f-2;i<(f<10?2*f:21);i++)
				if((v=pins(o,i))>=0)
					b[n++]=v;
		}
		for(f=1;f<=10;f++){
			i=start[f];
			v=(b[i]==10||b[i]+b[i+1]==10)?3:2;
			if(i+v>n){
				for(;f<=10;f++)
					o.setFrameScore(f,-1);
				break;
			}
			t+=b[i]+b[i+1]+(v==3?b[i+2]:0);
			o.setFrameScore(f,t);
		}
		o.score=t;
	}

	protected void paint(Graphics g){
		int w=getWidth(),h=getHeight();
		Font f=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		int fh=f.getHeight(),y;
		g.setFont(f);
		g.setColor(0x102040);
		g.fillRect(0,0,w,h);
		switch(state){
			case TITLE:
				g.setColor(0xF0F0F0);
				for(int i=0;i<4;i++)
					g.fillArc(w/2-22+i*12,h/4,9,20,0,360);
				g.setColor(0x3050E0);
				g.fillArc(w/2-12,h*2/3,24,24,0,360);
				g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
				text(g,"保龄球",w/2,h/2-10,0xFFD040);
				break;
			case MENU:
				text(g,"保龄球",w/2,4,0xFFD040);
				for(int i=0;i<5;i++){
					String s=menuItems[i];
					if(i==2)
						s=s+": "+menuItems[5+difficulty];
					else if(i==3)
						s=s+": "+menuItems[GameMIDlet.soundOn?8:9];
					y=h/4+i*(fh+6);
					if(i==sel){
						g.setColor(0x4070C0);
						g.fillRect(w/6,y-2,w*2/3,fh+4);
					}
					text(g,s,w/2,y,0xFFFFFF);
				}
				break;
			case SHEET:
			case RESULT:
				y=sheet(g,cpu,sheet(g,player,2,w,fh),w,fh);
				if(state==RESULT){
					text(g,"第"+round+"轮 "+(won?"你赢了!":"你输了"),w/2,y,0xFFD040);
					y+=fh;
					text(g,won&&round<3?"按任意键进入下一轮":"比赛结束 总分"+total,w/2,y,0xFFFFFF);
					if(upMsg!=null)
						text(g,upMsg,w/2,y+fh,0x80FF80);
				}
				break;
			default:
				lane(g,w,h,fh);
		}
		if(paused){
			g.setColor(0x000000);
			g.fillRect(8,h/2-fh-4,w-16,2*fh+8);
			text(g,menuItems[11],w/2,h/2-fh,0xFFFFFF);
			text(g,menuItems[12],w/2,h/2,0xFFFFFF);
		}
	}

	void text(Graphics g,String s,int x,int y,int c){
		g.setColor(c);
		g.drawString(s,x,y,Graphics.TOP|Graphics.HCENTER);
	}

	int px(double x){
		return cx+(int)(x*sx);
	}

	int py(double d){
		return y1-(int)((d+8)*(y1-y0)/(END+8));
	}

	void lane(Graphics g,int w,int h,int fh){
		cx=w/2;
		sx=w*0.6/50;
		y0=fh+2;
		y1=h-fh-2;
		g.setColor(0x404040);
		g.fillRect(px(-HALF-5),y0,px(HALF+5)-px(-HALF-5),y1-y0);
		g.setColor(0xC89858);
		g.fillRect(px(-HALF),y0,px(HALF)-px(-HALF),y1-y0);
		g.setColor(0x603010);
		g.drawLine(px(-HALF),py(0),px(HALF),py(0));
		for(int x=-15;x<=15;x+=5)
			g.fillRect(px(x)-1,py(30),3,3);
		int r=Math.max(2,(int)(2.4*sx));
		for(int i=0;i<10;i++)
			if(pinStanding[i]){
				g.setColor(0xFFFFFF);
				g.fillArc(px(PX[i])-r,py(PD[i])-r,2*r,2*r,0,360);
				g.setColor(0xE02020);
				g.fillRect(px(PX[i])-1,py(PD[i])-1,2,2);
			}
		if(state==AIM){
			double a=Math.toRadians(ballAngle),s=-Math.cos(a)/Math.sin(a);
			g.setColor(0xFFFF00);
			g.drawLine(px(0),py(0),px(s*30),py(30));
		}
		r=(int)(4.3*sx);
		g.setColor(0x2040C0);
		g.fillArc(px(bx)-r,py(bd)-r,2*r,2*r,0,360);
		if(state==POWER||state==ROLL){
			int mh=(y1-y0)/2;
			g.setColor(0xFFFFFF);
			g.drawRect(w-10,y1-mh,6,mh);
			g.setColor(0xFF4020);
			g.fillRect(w-9,y1-mh*powerCharge/6000,5,mh*powerCharge/6000);
		}
		String s="第"+round+"轮 第"+Math.min(cur.frame,10)+"格 "+cur.getName();
		text(g,s,w/2,0,0xFFFFFF);
		g.drawString(player.getName(),2,y0,Graphics.TOP|Graphics.LEFT);
		g.drawString(""+player.score,2,y0+fh,Graphics.TOP|Graphics.LEFT);
		g.drawString(cpu.getName(),2,y0+2*fh+4,Graphics.TOP|Graphics.LEFT);
		g.drawString(""+cpu.score,2,y0+3*fh+4,Graphics.TOP|Graphics.LEFT);
		g.drawString(menuItems[10],w-2,h-fh,Graphics.TOP|Graphics.RIGHT);
		s=state==AIM?"左右瞄准":state==HOOK?"< "+HOOKS[hook]+" >":state==POWER?"按确认键出球":state==SHOW?msg:"";
		g.setColor(0xFFD040);
		g.drawString(s,2,h-fh,Graphics.TOP|Graphics.LEFT);
	}

	/** Draws a bowler's name, score and ten frames from y; returns the y below them. */
	int sheet(Graphics g,Opponent o,int y,int w,int fh){
		int cw=w/5;
		g.setColor(0xFFFFFF);
		g.drawString(o.getName()+"  "+o.score,2,y,Graphics.TOP|Graphics.LEFT);
		y+=fh;
		for(int f=1;f<=10;f++){
			int x=(f-1)%5*cw,yy=y+(f>5?2*fh:0);
			StringBuffer sb=new StringBuffer();
			for(int i=2*f-2;i<(f<10?2*f:21);i++){
				String s=o.getLabel(i);
				if(s!=null)
					sb.append(s).append(' ');
			}
			g.setColor(0x808080);
			g.drawRect(x,yy,cw-1,2*fh-1);
			text(g,sb.toString().trim(),x+cw/2,yy,0xFFFFFF);
			if(o.frameScores[f]>=0)
				text(g,""+o.frameScores[f],x+cw/2,yy+fh,0xFFD040);
		}
		return y+4*fh+2;
	}
}
