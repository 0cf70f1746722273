import java.io.PrintWriter;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.serial.Serial;


public class TempHumidSensor extends PApplet{

PImage  waterDrop;
PFont       font22,font44,font48,font12;
float       tempC,tempF,RH,barHeight;
float        MS_Byte,LS_Byte;
Serial       Dev_Board;	
PrintWriter  output;
int[]        PC_Time = new int[3];
int[]        MM_DD_YY = new int[3];
int          i,j;
int          tempReadoutShift = -15;
String       curr_time,X_Time,curr_date,filename;
int          rectX, rectY;      // Position of square button
int          rectSize = 90;     // Diameter of rect
int          rectColor;
int          baseColor;
int          rectHighlight;
int          currentColor;
boolean rectOver = false;
boolean data_logg = false;
char[]  data = new char[15];
char[]  temp;
char[]  humid;
int dataLength = 12;
int     TRAILER_OFFSET =11;
ADbutton button;


public void drawNodePanel(int xOffset, int yOffset, float RH, float tempC, boolean monitor){

      smooth();
      stroke(0);
      strokeWeight(2); 

    // With monitor false the fixed thermometer, scales and unit labels are drawn; when true only
    // the readouts and bar are refreshed.
    if (monitor==false){
      
      fill(200,0,0);
      ellipse (100+xOffset,280+yOffset,58,50);
      noStroke();
      fill(0,0,102);
      arc(100+xOffset, 60+yOffset, 30, 20, PI, 2*PI);
      rect(85+xOffset,60+yOffset,30,200);
      fill(250,250,250);
      rect(95+xOffset,60+yOffset,10,200);
      stroke(0);
      strokeWeight(1);  
      textAlign(RIGHT);
      fill(0,46,250);
      for (int i=0; i <5; i=i+1){
                  line(70+xOffset,230-i*40+yOffset,80+xOffset,230-i*40+yOffset);
                  if (i <4){line(75+xOffset,210-i*40+yOffset,80+xOffset,210-i*40+yOffset);}
                  textFont(font12);
                 // Tick i is labelled 40 + 20*i degrees F, 40 px apart.
                 text(str(40+i*20),65+xOffset,235-i*40+yOffset);
          }
      
      image(waterDrop,155+xOffset,130+yOffset); 

      textAlign(LEFT);
      for (int i=0; i <6; i=i+1){
                line(118+xOffset,242-i*35+yOffset,128+xOffset,242-i*35+yOffset);
                if (i <5) {line(118+xOffset,225-i*35+yOffset,123+xOffset,225-i*35+yOffset);}
                textFont(font12);
                text(str(0+i*10),135+xOffset,247-i*35+yOffset);}
      noStroke();
      fill(0,46,250);
      textFont(font22);
      textAlign(LEFT);
      text("F",57+xOffset,46+yOffset);
      text("C", 135+xOffset, 46+yOffset);
      textFont(font12);
      text("o",45+xOffset,35+yOffset);
      text("o",125+xOffset,35+yOffset);

    }
      noStroke();
      fill(235,235,235);
      // These two boxes cover the previous readouts before the new digits are drawn.
      rect(200+xOffset,12+yOffset,190,100);
      rect(240+xOffset,108+yOffset,150,100);
      
      fill(0,102,153);
      textFont(font22);
      text("o", 310+tempReadoutShift+xOffset,75+yOffset);
      fill(0,102,153);
      this.tempC=tempC;
      this.RH=RH;
      // tempF only sets the bar height; the readout shows Celsius.
      tempF=this.tempC*9/5+32;


      textFont(font44);
      text(nfc(this.tempC,2), 220+tempReadoutShift+xOffset, 90+yOffset);
      text("C", 330+tempReadoutShift+xOffset, 90 +yOffset);
     
      textFont(font48);
      text(nfc(RH, 2), 245+xOffset, 190+yOffset);
      textFont(font22);
      text("%", 355+xOffset, 190+yOffset);
      //Temperature and Humidity data update on GUI
      fill(255,255,255);
      // Repaints the tube white so a falling temperature leaves no old red above the new bar.
      rect(95+xOffset,246,10,-187);
      fill(200,0,0);
      // The scale is 2 px per degree F, with 40 F at y 230 to match the tick labels. Example: 25 C
      // is 77 F, so topY = 156 and the bar is 114 px tall, ending at y 270.
      float topY = 310-tempF*2;
      barHeight=270-topY;
      rect(95+xOffset,topY+yOffset,10,barHeight);
  
      curr_time=PC_Time();//real time clock
    
      curr_date=PC_Date();
      noFill();
        stroke(153);
      rect(10+xOffset,yOffset+10,380,330);
   	}



  public void setup()
   { 
    size(1200,400);
   
   font22 = loadFont("MicrosoftYaHei-22.vlw");
    font12 = loadFont("MicrosoftYaHei-12.vlw");
   font44 = loadFont("FranklinGothic-Demi-32.vlw");
   font48 = loadFont("GillSansMT-48.vlw");
   try{
      // Opens the first listed port at 115200 baud. If none exists or it can't be opened, the
      // exception is printed and Dev_Board stays null, which draw() checks before reading.
      Dev_Board = new Serial(this,Serial.list()[0],115200);
	   }catch (Exception e){
 	        e.printStackTrace();
	      }


    smooth();    
    rectColor = color(0,90,140);
    rectHighlight = color(80);
    rectX = 220;
    rectY = 250;
    ellipseMode(CENTER);
    waterDrop = loadImage("waterdrop.jpg");
    background(235,235,235);
    fill(200,6,0);
    // Three 400 px panels fill the 1200 px width, one per node.
    this.drawNodePanel(0, 0, 0.0f, 0.0f, false);
    this.drawNodePanel(400, 0, 0.0f, 0.0f, false);
    this.drawNodePanel(800, 0, 0.0f, 0.0f, false);
      
    button = new ADbutton(1030, 350, 150, 30, 10, "Start Log");
    

    textFont(font12);

    fill(0,46,0);
    String information = "Developed by maker@sensorlab.example";
    text(information,10, 380);
    frame.setTitle("CRL Temp & Humidity sensor");
            //end setup();

  
}

  public void draw()
  {
    // Throttles draw() so bytes accumulate between passes.
    delay(50);
   	while (Dev_Board != null && Dev_Board.available() > 0)
       {
        int ch=Dev_Board.read();
        
        // A frame is '#' followed by 12 chars: index 0 is the node digit, 1-5 the temperature,
        // 6-10 the humidity and 11 the '%' trailer. For "#125.3045.20%" that gives node 1, 25.30 C
        // and 45.20 %RH.
        if (ch==35) //look for '#' as frame start character
         {
        	int count=0;
          	println("Start of data");
         	// Reading stops early when the port has no more bytes; the buffer is cleared first, so a
         	// short frame has no '%' at index 11 and is dropped as bad.
         	java.util.Arrays.fill(data, '.');
         	while ((count < dataLength) && (Dev_Board.available() > 0))
   		    {
     			   data[count] = '.';//clear out any old values
     			   data[count++] = (char) (0xFF & Dev_Board.read() );
         	   }
         	  if (data[TRAILER_OFFSET] != '%'){
         	  		print("Bad frame, " + data[TRAILER_OFFSET] + " skipping!\n");
         	  		// break leaves the outer while too; bytes still buffered are read on the next
         	  		// draw().
         	  		break;
         	  }
         	 for (int ii=0; ii < dataLength; ii++)
         	 print(data[ii]);
         	  
         	
         	String dataString = new String(data);
         	try {
         	println("Temp:" +Float.parseFloat(dataString.substring(1,6)));
         	println("Humidity:"+Float.parseFloat(dataString.substring(6,11)));

         	
         	
      		float tC = Float.parseFloat(dataString.substring(1,6));
      		float rH = Float.parseFloat(dataString.substring(6,11));
			int node =Integer.parseInt(dataString.substring(0,1));    
			// The node digit picks the panel: nodes 0, 1 and 2 map to x offsets 0, 400 and 800,
			// the three panels drawn in setup.
			this.drawNodePanel(node*400, 0, rH, tC, false);
			
			writeLog(node, tC, rH);
         	} catch (NumberFormatException e) {
         	  		// A non-numeric field is a bad frame too.
         	  		print("Bad frame, " + e.getMessage() + " skipping!\n");
         	  		break;
         	}
         	
  				

         }//end of  serail data read	
       }//end of while Dev_Board.available()
          
    //Start log button
    button.update();
      
  }//end draw();


public void writeLog(int node, float tC,float rH){

  if (data_logg == true){
    curr_date=PC_Date();
    curr_time=PC_Time();   
    // Matches the header written on start: "MM-DD-YYYY HH-MM-SS,node,temp,RH" with two decimals.
    output.println(curr_date +" "+curr_time +","+ node +","+nfc(tC,2)+","+nfc(rH,2));
  }

} 
  

    //write log for on button press
  public void mousePressed(){
     // update() returns true only once per press, so the label and log state flip once per click.
     if (button.update()){
        button.pressed = !button.pressed;
        if (button.pressed){
            button.setLabel("Stop Log");
            data_logg = true;
			curr_date=PC_Date();
			curr_time=PC_Time();
			// The date and time hold no double spaces, so split and join leave them as they are
			// and the name becomes "DataLogger_" + date + time + ".csv".
			String [] split_date = split(curr_date,"  ");
        	filename = "DataLogger_"+join(split_date,"");
			String[] split_time = split(curr_time,"  ");
        	filename = filename + join(split_time,"")+".csv";
        
      
        	// Flushed on each println, so closing the window while logging loses no rows.
        	output = new PrintWriter(createWriter(filename), true);
			output.println("MM-DD-YYYY HH-MM-SS,Sensor ID,Temp degC,Relative Humidity%");
          }
        else {
          button.setLabel("Start Log");
          // The writer exists only after a start press, so it is closed only when logging is on.
          if (data_logg==true){
            data_logg = false;
            output.flush(); // Writes the remaining data to the file
            output.close(); // Finishes the file
          
          }
        }
    }
  } 


  //Check if mouse is over the button
  public boolean overRect(int x, int y, int width, int height) 
  {
   // Bounds are inclusive on all four edges.
   if (mouseX >= x && mouseX <= x+width &&
       mouseY >= y && mouseY <= y+height) {
         return true;
     } 
	else 
	 {
      return false;
     }
  }

  //PC real-time clock.
  public  String PC_Time()
  {

  	    String[] time_parts=new String[3];
		PC_Time[2]=second();
  		PC_Time[1]=minute();
  		PC_Time[0]=hour();
  	     	time_parts[2]=nf(second(),2);
  		    time_parts[1]=nf(minute(),2);
  		    time_parts[0]=nf(hour(),2);

	  // Returns HH-MM-SS, zero-padded, e.g. 09-05-03.
	  return join(time_parts, "-");
  }

  public String PC_Date()
  {
	MM_DD_YY[2]=year();
     MM_DD_YY[1]=day();
     MM_DD_YY[0]=month();
    
    // nf pads each part to at least two digits and the year keeps four, giving MM-DD-YYYY.
    return join(nf(MM_DD_YY,2),"-");
  	
  }
  
  
/**
 * Rounded, bevelled push button drawn each frame by update(). Top/left and bottom/right edges get
 * separate colors so a press can invert the bevel.
 */
class ADbutton
{

  // Button colors and states (defaults) 
  int lightColorButton = 0xFFF2F2F2; 
  int darkColorButton  = 0xFF505050;
  int innerRectButton  = 0xFFB7B7B7;
  int innerRectButtonLight = 0xFFC6C6C6;
  int fontColorEnabled  = 255;
  int fontColorDisabled = 0xFF969696;
  int fontSize = 18;
  boolean visible = true;
  boolean enabled = true;
  final int mouseNotOver = 0;
  final int mouseOver = 1;
  final int mouseClick = 2;
  boolean mouseButtonPressed = false;
  
  // Button geometry (defaults). For convenience, buttonAx and buttonAy will be the 
  // x and y coordinates of the lower right corner of the button. 
  // Positive coordinates are down and to the right.
  String buttonLabel;
  int buttonX, buttonY;      // upper left corner of button  
  int buttonW, buttonH;      // button width and height
  int buttonR;               // corner radius
  int buttonAx, buttonAy;    // lower right corner of button
  int buttonHr;              // buttonR/2
  
  // Button auxiliary variables (button timing, debugging, etc.)
  float startTime;
  boolean didEnter;
  boolean firstTime = true;
  int buttonHelpTime = 1500;  // 1.5 seconds
  int buttonHelpSize = 12;   // fontsize for help text
  int buttonHelpColor = 0;    // color for help text
  String buttonHelpText = "";
  boolean buttonHelp = false;
  boolean debug = false;
  boolean pressed = false;
  
  // Constructor - takes X, Y, W, H, R, and the label
  ADbutton(int buttonX, int buttonY, int buttonW, int buttonH, int buttonR, String buttonLabel)
  {
    this.buttonX = buttonX;  
    this.buttonY = buttonY;
    this.buttonW = buttonW;
  	this.buttonH = buttonH; 
	this.buttonR = buttonR;
    // Ax/Ay are the last pixel inside the button, hence the -1.
    buttonAx = this.buttonX + this.buttonW - 1;
    buttonAy = this.buttonY + this.buttonH - 1;
    // The edge strips and the hit area reach buttonHr outside the body.
    buttonHr = this.buttonR / 2;
    this.buttonLabel = buttonLabel;
   }
   
  // State is integer 0 (not pushed, not over), 1 (not pushed, mouse over), 2 (pushed), other...(nothing)
 public void display(int state)
 {
    if (visible == true){
			 
        noStroke();
        rectMode(CORNER);
    
    
    // Shadow 
        switch(state){
          case mouseNotOver:
          //innerRectButton shadow 
            fill(innerRectButton);
    
            break; 
      case mouseOver:
      //innerRectButtonLight shadow
            if (enabled)
            fill(innerRectButtonLight);
          else
            fill(innerRectButton);
            break;
      
      case mouseClick:
        //innerRectButtonLight shadow
            fill(innerRectButtonLight);
            break;
            
        }
        
        pushMatrix();
        translate(0,0);
        rect(buttonX, buttonY, buttonW, buttonH);  // inner rectangle with lighter background
        textAlign(CENTER);
        textSize(fontSize);
        switch(state){
          case mouseNotOver:
            // Shadows
            fill(0xFF939393);
            // +11-5 puts the baseline 6 px below center; the grey copy 1 px down and right is the
            // drop shadow.
            text(buttonLabel, buttonX+(buttonW/2)+1, buttonY+(buttonH/2)+11-5+1);
            // Highlights 
            if (enabled)
              fill(fontColorEnabled);
            else 
              fill(fontColorDisabled);
            
            text(buttonLabel, buttonX+(buttonW/2), buttonY+(buttonH/2)+11-5);
            
            fill(lightColorButton);
         
            break; 
    case mouseOver:
    //Shadows
            fill(0xFF939393);
            text(buttonLabel, buttonX+(buttonW/2)+1, buttonY+(buttonH/2)+11-5+1);      
     // Highlights  
      if (enabled)
        fill(fontColorEnabled);
      else 
        fill(fontColorDisabled);
     text(buttonLabel, buttonX+(buttonW/2), buttonY+(buttonH/2)+11-5);
     fill(lightColorButton);
   
            break; 
    
    case mouseClick:
        // Shadows
            fill(0xFF939393);
            // When pressed the label moves 3 px right and 3 px down to look pushed in.
            text(buttonLabel, buttonX+(buttonW/2)+3+1, buttonY+(buttonH/2)+11-2+1);
            // Highlights  
      if (enabled)
        fill(fontColorEnabled);
      else 
        fill(fontColorDisabled);
      text(buttonLabel, buttonX+(buttonW/2)+3, buttonY+(buttonH/2)+11-2);  
     // darkColorButton shadow
            fill(darkColorButton);
      break;
        }
    
     
     
    
        arc (buttonX , buttonY, buttonR, buttonR, radians(180), radians(270));
        // Top-right and bottom-left corners are split at the diagonal, 315 and 135 degrees, so
        // each half takes its own edge color.
        arc (buttonAx, buttonY, buttonR, buttonR, radians(270), radians(315));
        arc (buttonX , buttonAy, buttonR, buttonR, radians(135), radians(180));
        rect(buttonX, buttonY - buttonHr, buttonW, buttonHr);
        rect(buttonX - buttonHr, buttonY, buttonHr, buttonH);
  
    //State based lower and right edge of button
        switch(state){
      case mouseNotOver:
      //innerRectButtonLight lower highlight shadow
            fill(darkColorButton);


            break; 
      case mouseOver:
      //innerRectButtonLight lower highlight shadow
            fill(darkColorButton);

            break; 
      case mouseClick:
      //lightColorButtonPressed lower highlight shadow
            fill(lightColorButton);

            break; 
    }
  
        arc (buttonAx, buttonAy, buttonR, buttonR, radians(0), radians(90));
        arc (buttonAx, buttonY , buttonR, buttonR, radians(315), radians(360));
        arc(buttonX , buttonAy, buttonR, buttonR, radians(90), radians(135));
        rect(buttonX, buttonY+buttonH, buttonW, buttonHr);
        rect(buttonX+buttonW, buttonY, buttonHr, buttonH);
    
        popMatrix();
 
     }
   
} 

/******************************************************************************
    public class methods
******************************************************************************/   
  
  // Define a help text message (to be displayed after the button
  // has been dwelled for a time) 
  public void setHelpOn(String buttonHelpText) 
  {
    buttonHelp = true;
    this.buttonHelpText = buttonHelpText;
  }
  
  // Turn off help text message
  public void setHelpTextOff() 
  {
    buttonHelp = false;
  }
  
  // Display help text message
  public void showHelp()
  { 
    textSize(buttonHelpSize);
    textAlign(LEFT);
    if (mouseY < buttonY + buttonH/2)
    {
      fill(0xFFFFFFA7);    // mouse above button center
      strokeWeight(1);
      stroke(0);
      if (mouseX > buttonX + buttonW/2) 
      {
        // draw background box and display help text to the right of the mouse
        rect(mouseX-5,mouseY-buttonH/2-25,textWidth(buttonHelpText)+8,20);
        fill(buttonHelpColor);
        text(buttonHelpText,mouseX,mouseY-buttonH/2-10); 
      }
      else 
      {
        // draw background box and display help text to the left of the mouse
        rect(mouseX-textWidth(buttonHelpText)-5,mouseY-buttonH/2-25,
            textWidth(buttonHelpText)+8,20);
        fill(buttonHelpColor);
        text(buttonHelpText,mouseX-textWidth(buttonHelpText),mouseY-buttonH/2-10);
      }
    }
    else    // mouse below button center
    {
      fill(0xFFFFFFA7);
      strokeWeight(1);
      stroke(0);
      if (mouseX < buttonX + buttonW/2) 
      {
        // draw background box and display help text to the left of the mouse
        rect(mouseX-textWidth(buttonHelpText)-5,mouseY+buttonH/2,textWidth(buttonHelpText)+8,20);
        fill(buttonHelpColor);
        text(buttonHelpText,mouseX-textWidth(buttonHelpText),mouseY+buttonH/2+15); 
      }
      else 
      {
        // draw background box and display help text to the right of the mouse
        rect(mouseX-5,mouseY+buttonH/2,textWidth(buttonHelpText)+8,20);
        fill(buttonHelpColor);
        text(buttonHelpText,mouseX,mouseY+buttonH/2+15);
      }
    }
  }
  
  // Update button position based on mouse drag
  public void updatePosition()
  {
    buttonX = buttonX + mouseX - pmouseX;
    buttonY = buttonY + mouseY - pmouseY;
    // Ax/Ay derive from X/Y and must be recomputed after any move.
    buttonAx = buttonX + buttonW - 1;
    buttonAy = buttonY + buttonH - 1;
  }  
  
  // Move button by the given offset
  public void updatePosition(int x, int y)
  {
    buttonX = buttonX + x;
    buttonY = buttonY + y;
    buttonAx = buttonX + buttonW - 1;
    buttonAy = buttonY + buttonH - 1;
  }
  
  // Update method
  public boolean update()
  {
    if (visible != true) 
      return false;
    // The hit box is widened by buttonHr on every side to cover the drawn edges; comparisons are
    // strict.
    if ((mouseX > buttonX - buttonHr) && (mouseX < buttonX + buttonW + buttonHr) &&
        (mouseY > buttonY - buttonHr) && (mouseY < buttonY + buttonH + buttonHr)) 
    {
      didEnter = true;
      if (mousePressed && (mouseButton == LEFT)) 
      {
        // In debug mode a held control key drags the button
        // and a held shift key prints its geometry
        if( keyPressed && debug)
        {  
          if(keyCode == CONTROL)
          {
            updatePosition();
            display(mouseOver);
          } 
          if(keyCode == SHIFT)
          {
            printGeometry();
            display(mouseOver);
          }
        }
        else if( enabled )
        {
          display(mouseClick);
          // one-shot
          if( !mouseButtonPressed )
          {
            mouseButtonPressed = true;
            return true;
          }
        }
        else
        {
          display(mouseNotOver);
          if( !mouseButtonPressed )
            return false;
        }
      }
      else
      {
        display(mouseOver);
        mouseButtonPressed = false;
      }
    }
    else 
    {
      didEnter = false;
      // Leaving resets the dwell timer; help text appears after buttonHelpTime ms inside, if set.
      firstTime = true;
      display(mouseNotOver);
    }
    if (didEnter) 
    {
      if (firstTime) 
        startTime = millis();
      firstTime = false;
      if ((millis() - startTime > buttonHelpTime) && buttonHelp)
        showHelp();
    }
    return false;
  }

  // Hide button
  public void hide() 
  {
    visible = false;
  }

  // Reveal button
  public void unhide() 
  {
    visible = true;
  }
  
  // Change the button label
  public void setLabel(String buttonLabel)
  {
    this.buttonLabel = buttonLabel;
  }
  
  public String getLabel()
  {
    return buttonLabel;
  }
  
  public void setFontSize(int fontSize)
  {
    this.fontSize = fontSize;
  }
  
  /**
   * The argument is ignored.
   */
  public int getFontSize(int fontSize)
  {
    return this.fontSize;
  }
  
  public void enable()
  {
    enabled = true;
  }
  
  public void disable()
  {
    enabled = false;
  }
  
  public boolean status()
  {
    return enabled;
  }
  
  public void setColor(int color1)
  {
    innerRectButton = color1;
    // Subtracts 0xF0, 0xF0 and 0xF1 from the channels with borrows; for 0xFFB7B7B7 this gives
    // 0xFEC6C6C6, the default light shade with alpha one lower.
    innerRectButtonLight = color1 - 0xF0F0F1; 
  }
  
  public void setDefaultColor()
  {
    innerRectButton  = 0xFFB7B7B7;
    innerRectButtonLight = innerRectButton - 0xF0F0F1; 
  }
  
  public void setDebugOn()
  {
    debug = true;
  }
  
  public void setDebugOff()
  {
    debug = false;
  }
  
  //generate geometry code to console for copy/paste
  //into the main sketch
   public void printGeometry()
  {
    // Prints a constructor call with the current geometry, ready to paste.
    println("button = new ADbutton("+buttonX+", "+buttonY+", "+buttonW+
      ", "+buttonH+", "+buttonR+", \""+buttonLabel+"\");");
  }
}

  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "TempHumidSensor" };
    if (passedArgs != null) {
      // The sketch class name must come first, with any passed arguments after it.
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
