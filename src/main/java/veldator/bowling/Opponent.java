/*
 * Holds one bowler's name, running score, frame data and labels, and for a computer bowler chooses
 * a shot. planShot reads BowlingCanvas.difficulty, round and pinStanding and writes the aim angle,
 * power and hit values back into BowlingCanvas static fields.
 */
package veldator.bowling;

import java.util.Random;

public final class Opponent{
	private String name;
	public int nameIndex=0;
	public int wins;
	public int frameScores[] = new int[11];
	public String texts[] = new String[21];
	public int score = 0;
	public int frame = 1;
	public boolean controlled;
	public boolean firstRound = true;
	public int bonusChance = 0;
	/**
	 * Three masks over the ten pins; planShot counts the standing pins each mask covers to pick an
	 * aim.
	 */
	public static final boolean sideFlagsA[] = {true,true,true,false,true,false,false,true,true,false};
	public static final boolean sideFlagsB[] = {false,true,false,true,false,false,true,true,false,false};
	public static final boolean sideFlagsC[] = {false,false,true,false,false,true,false,false,true,true};
	public static final String bowlerNames[] = {"\u838e\u62c9","\u6234\u7ef4","\u4ea8\u5229","\u739b\u5c14\u5854","\u8fc8\u514b"};
	public Opponent(int nIndex,boolean isControlled){
		nameIndex=nIndex;
		name=bowlerNames[nIndex];
		this.score=0;
		this.wins=0;
		this.frame=1;
		this.controlled=isControlled;
		this.firstRound=true;
		this.bonusChance=0;
	}
	public final void addScore(int i){
		score+=i;
	}
	public final String getName(){
		return name;
	}
	public final void setFrameScore(int frm,int scr){
		frameScores[frm]=scr;
	}
	public final void setLabel(int index,String label){
		texts[index]=label;
	}
	public final String getLabel(int index){
		return texts[index];
	}
	public final void planShot(){
		int i,j,center=0,counter=1,tmp=0;
		// center is the base chance of a hit bonus and counter bounds the random aim offset in
		// percent.
		switch(BowlingCanvas.difficulty){
			case 0:
				center=50;
				counter=4;
				break;
			case 1:
				center=50;
				counter=4;
				break;
			case 2: 
				center=50;
				counter=2;
				break;
		}
		switch(BowlingCanvas.round){
			case 1: center+=5;
					break;
			case 2:	center+=10;
					break;
			case 3:	center+=15;
					break;
		}
		Random rnd = new Random();
		int d,e,f,g,h;
		d=e=f=g=h=0;
		int x=270;
		if(firstRound){
			x=270;
		}else{
			// count standing pins in each lane group to choose the aim
			for(j=0;j<10;j++){
				if(sideFlagsA[j] && (BowlingCanvas.pinStanding[j]))
					d++;
				if(sideFlagsB[j] && (BowlingCanvas.pinStanding[j]))
					e++;
				if(sideFlagsC[j] && (BowlingCanvas.pinStanding[j]))
					f++;
			}
			// With d largest the aim stays 270; otherwise e greater than f gives 265, and a tie
			// between e and f gives 275.
			if(d>=e&&d>=f)
				x=270;
			else if(e>f)
				x=265;
			else
				x=275;
		}
		// h falls in 0 to counter-1; with x 270 and h 3 the aim moves by 8 to 262 or 278.
		h=Math.abs(rnd.nextInt()%counter);
		if(Math.abs(rnd.nextInt()%2)==0)
			BowlingCanvas.ballAngle=x-x*h/100;
		else
			BowlingCanvas.ballAngle=x+x*h/100;
		i=6000;
		BowlingCanvas.powerCharge=i;
		i=Math.abs(rnd.nextInt()%100);
		// With center 60 a random value above 40 triggers the bonus, and a current hitAngleY of
		// 270 always prevents it.
		if(i+center>100 && BowlingCanvas.hitAngleY!=270){
			if(i>70)
				tmp=4000;
			else if(i>35)
				tmp=3200;
			else
				tmp=2500;
			BowlingCanvas.hitAngleX=tmp;
			if(BowlingCanvas.ballAngle>270){
				if(e>f)
					BowlingCanvas.hitAngleY=225;
			}else{
				if(e<f)
					BowlingCanvas.hitAngleY=315;
			}
		}else
			BowlingCanvas.hitAngleX=0;
	}
	
	
	
	
	
	
	
}
