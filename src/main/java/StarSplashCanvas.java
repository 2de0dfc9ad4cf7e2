/*
 * Shows a full-screen splash with its own thread that steps through three phases, each guarded by
 * a static flag. First comes a logo with a star rating, repainted three times at 500 ms. Next is
 * an optional sound question that waits for a soft key or corner tap. Last is an intro that plays
 * a frame table on screens taller than 203 pixels, or a slideshow of logo images otherwise. paint
 * reads the same flags to choose what to draw, keyPressed ends the question phase, and run
 * advances stepIndex; when the intro ends or anything throws, run shows nextDisplayable and frees
 * images and the player.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class StarSplashCanvas extends Canvas implements Runnable
{
    private int screenWidth;

    private int screenHeight;

    private MIDlet midlet;

    private Displayable nextDisplayable;
    
    /**
     * Set by the sound question; resumeSound and pauseSound act only when this and largeScreen are
     * both true.
     */
    public static boolean soundEnabled = false;

    /**
     * Phase flags shared by run and paint: run passes the logo phase while logoPhase holds, then
     * the question phase while selectionActive holds, then the intro while introRunning holds.
     */
    private static boolean introRunning = true;

    private static boolean logoPhase = true;
   
    public static boolean selectionActive;

    public static boolean active = true;
    
    /**
     * True when the screen is taller than 203 pixels; picks the animated intro, six logo images
     * and sound support.
     */
    private boolean largeScreen;
    
    /**
     * How many stars show the first half of the star image, from the midlet-star property, default
     * 3.
     */
    private int starCount;
    
    /**
     * 0, 1 or 2 picks a MIDI, WAV or MP3 soundtrack, from the midlet-sound property.
     */
    private int soundType = 0;
    
    private Player player;
    
    private Image background;
    
    private Image logo;
    
    private Image[] logoImages;
    
    private Image gameLogo;
    
    private Image soundPrompt;
    
    private Image starImage;
    
    private Image logoVariantA;

    private Image logoVariantB;

    private int startX;

    private int startY;

    private int spacing;

    /**
     * Extra downward shift for large-screen frames, set per screen height in loadImages;
     * variantYOffset does the same for the two variant logos.
     */
    private int logoYOffset;

    private int variantYOffset;
    
    public static boolean starsEnabled = true;
    
    private volatile Thread thread;
    
    /**
     * Time stamp of the previous intro frame, 0 before the first; used to keep frames at least
     * frameDelay ms apart.
     */
    public long lastFrameTime = 0;
    
    /**
     * Default frame length in ms; static, so the animSteps initializer can already read it.
     */
    private static int frameDelay = 40;
    
    /**
     * Cleared by hideNotify; while false the run loops neither paint nor sleep, and their phases
     * do not advance.
     */
    public static boolean foreground = true;
    
    /**
     * Playback position saved by pauseSound (MMAPI media time, in microseconds) and restored by
     * resumeSound.
     */
    public static long mediaPosition = 0;
    
    /**
     * Current intro frame: a row of animSteps on large screens, an index into logoImages on small
     * ones.
     */
    private static int stepIndex = 0;
    
    /**
     * Centre x of the three slots in the large-screen animation, overwritten for some screen sizes
     * in loadImages.
     */
    public int[] starXs = { 35, 88, 140 };

    /**
     * Offsets read into animSteps when it is built; instance fields initialize in textual order,
     * so these must stay above animSteps.
     */
    public int[] starOffsets = { 16, 14, 5, 1, -3, -2, 2 };

    public int[] animOffsets = { 18, 15, -2, 0 };

    /**
     * One row per intro frame: three (kind, offset) pairs for the three slots, then the frame time
     * in ms at index 6. Kind -1 draws nothing, and 5 draws a variant picked by the offset. Kinds 3
     * and 4 draw logoImages[3] or [4] at the first or third slot's x. Any other kind draws that
     * logoImages entry at its own slot's x, 100 + offset + logoYOffset down. Frame 1 holds 500 ms,
     * the last 1000 ms, the rest frameDelay.
     */
    public int[][] animSteps = new int[][]
    {
            { 2, starOffsets[6], 0, starOffsets[6], 1, starOffsets[6], 500 },    //1
            { 2, starOffsets[2], 0, starOffsets[2], 1, starOffsets[2], frameDelay },    //2
            { 2, starOffsets[1], 0, starOffsets[1], 1, starOffsets[1], frameDelay },   //3    
            { 2, starOffsets[0], 0, starOffsets[0], 1, starOffsets[0], frameDelay, 2 },  //4

            { -1, animOffsets[0], -1, animOffsets[0], -1, animOffsets[0],frameDelay },   //5
            { -1, animOffsets[0], 5, animOffsets[0], -1, animOffsets[0],frameDelay },    //6
            { -1, animOffsets[0], 5, animOffsets[1], -1, animOffsets[0],frameDelay },  //7
            { -1, animOffsets[0], 5, animOffsets[2], -1, animOffsets[0],frameDelay },   //8
            { -1, animOffsets[0], 5, animOffsets[3], -1, animOffsets[0],frameDelay },  //9
            { -1, animOffsets[0], 5, animOffsets[0], -1, animOffsets[0],frameDelay },  //10
            { -1, animOffsets[0], 5, animOffsets[1], 5, animOffsets[0], frameDelay, 1 },  //11

            { -1, animOffsets[0], 5, animOffsets[2], 5, animOffsets[1], frameDelay },   //12  
            { 5, animOffsets[0], 5, animOffsets[3], 5, animOffsets[2], frameDelay },  //13 
            { 5, animOffsets[1], 5, animOffsets[0], 5, animOffsets[3], frameDelay },   //14
            { 5, animOffsets[2], 5, animOffsets[1], 5, animOffsets[0], frameDelay },  //15   
            { 5, animOffsets[3], 5, animOffsets[2], 5, animOffsets[1], frameDelay },  //16   
            { 5, animOffsets[0], 5, animOffsets[3], 5, animOffsets[2], frameDelay },   //17  
            
            { 5, animOffsets[1], 5, animOffsets[0], 5, animOffsets[3], frameDelay },   //18   

            { 5, animOffsets[2], 2, starOffsets[0], 5, animOffsets[0], frameDelay },  //19    
            { 5, animOffsets[3], 2, starOffsets[1], 5, animOffsets[1], frameDelay },  //20   
            { 5, animOffsets[0], 2, starOffsets[2], 5, animOffsets[2], frameDelay },  //21   
            { 5, animOffsets[1], 2, starOffsets[3], 5, animOffsets[3], frameDelay },  //22   
            { 5, animOffsets[2], 2, starOffsets[4], 5, animOffsets[0], frameDelay },  //23  
            { 5, animOffsets[3], 2, starOffsets[5], 5, animOffsets[1], frameDelay },  //24   
     
            { 3, starOffsets[0], 2, starOffsets[6], 5, animOffsets[2], frameDelay }, //25  
            { 3, starOffsets[1], 2, starOffsets[6], 5, animOffsets[3], frameDelay }, //26   
            { 3, starOffsets[2], 2, starOffsets[6], 5, animOffsets[0], frameDelay }, //27   
            { 3, starOffsets[3], 2, starOffsets[6], 5, animOffsets[1], frameDelay }, //28   
            { 3, starOffsets[4], 2, starOffsets[6], 5, animOffsets[2], frameDelay }, //29   
            { 3, starOffsets[5], 2, starOffsets[6], 5, animOffsets[3], frameDelay }, //30  

            { 4, starOffsets[0], 2, starOffsets[6], 3, starOffsets[6], frameDelay }, //31   
            { 4, starOffsets[1], 2, starOffsets[6], 3, starOffsets[6], frameDelay }, //32   
            { 4, starOffsets[2], 2, starOffsets[6], 3, starOffsets[6], frameDelay }, //33  

            { 4, starOffsets[6], 2, starOffsets[6], 3, starOffsets[6],1000 },    //34
    };

    /**
     * Order matters: largeScreen must be known before loadImages sizes the image array, and
     * selectionActive before createPlayer decides whether to load sound; the thread starts last,
     * once everything it draws exists. A non-numeric midlet-star or midlet-sound property makes
     * parseInt throw out of the constructor.
     */
    public StarSplashCanvas(MIDlet midlet, Displayable nextDisplayable,
            int screenWidth, int screenHeight, boolean selected)
    {
        super();
        active = true;
        setFullScreenMode(true);
        this.midlet = midlet;
        this.nextDisplayable = nextDisplayable;
        selectionActive = selected;
        
        String starstr = midlet.getAppProperty("midlet-star");
        starCount = starstr!=null?Integer.parseInt(starstr.trim()):3;
        // A zero count turns off the star row, and paint then centres the logo instead.
        if(starCount == 0)
        {
        	starsEnabled = false;
        }
        String soundstr = midlet.getAppProperty("midlet-sound");
        soundType = soundstr==null?soundType:Integer.parseInt(soundstr.trim());
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        largeScreen = this.screenHeight > 203;

        loadImages();
        createPlayer();
        Display.getDisplay(this.midlet).setCurrent(this);
        
        thread = new Thread(this);
        thread.start();
    }

    /**
     * A tap in the bottom-left 23 by 33 pixel corner acts as key -6 and one in the bottom-right
     * corner as -7, so touch screens can answer the sound question.
     */
    public final void pointerReleased(int x, int y)
    {
        if (selectionActive)
        {
            if (x < 23 && y > this.screenHeight - 33)
            {
            	this.keyPressed(-6);
            }
            else if (x > this.screenWidth - 23 && y > this.screenHeight - 33)
            {
            	this.keyPressed(-7);
            }
        }
    }
    /**
     * Codes -6, -21 and 21 set soundEnabled to largeScreen, and codes -7, -22 and 22 set it to the
     * opposite; either ends the question phase and lets run start the intro. Other keys are
     * ignored, and once the question is answered nothing happens.
     */
    public final void keyPressed(int keyCode)
    {
        if (selectionActive)
        {
            switch (keyCode)
            {
                case -6:
                case -21:
                case 21:
                    soundEnabled = largeScreen;
                    break;
                case -7:
                case -22:
                case 22:
                    soundEnabled = !largeScreen;
                    break;
                default:
                    return;
            }
            introRunning = true;
            selectionActive = false;
        }
    }

    /**
     * Draws whatever the current phase calls for, and nothing while in the background. In the logo
     * phase the game logo is centred in the top half, with a smaller logo at startX, startY
     * followed by five stars.
     */
    public final void paint(Graphics g)
    {
        if (logoPhase)
        {
            if (foreground)
            {
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
               
                g.drawImage(this.gameLogo,
                		(this.screenWidth - this.gameLogo.getWidth()) >> 1,
                		(this.screenHeight / 2 - this.gameLogo.getHeight()) >> 1,
                        Graphics.LEFT | Graphics.TOP);
                if (starsEnabled)
                {
                    g.drawImage(largeScreen ? logoImages[2] : logo, startX,
                            startY, 
                            Graphics.LEFT | Graphics.TOP);
                    // Centres the stars vertically on the logo.
                    int starY = startY
                            + (((largeScreen ? logoImages[2] : logo).getHeight() - this.starImage.getHeight()) >> 1);
                    for (int i = 0; i < 5; i++)
                    {
                        // Star i sits after the logo at a pitch of spacing plus half the star
                        // image width; for example, width 20 and spacing 2 give 12 pixels. Stars
                        // from index starCount on show the other half of the image.
                        drawStar(startX
                                + (largeScreen ? logoImages[2] : logo)
                                        .getWidth()
                                + spacing
                                + i
                                * (spacing + (this.starImage.getWidth() >> 1)),
                                starY, 
                                i >= this.starCount ? this.starImage.getWidth() >> 1 : 0, 0, g);
                    }
                    return;
                } 
                else
                {       
                    g.drawImage(largeScreen ? logoImages[2] : logo,
                    		this.screenWidth / 2, startY,
                            Graphics.HCENTER | Graphics.TOP);
                }
                
            }
            return;

        }else if (selectionActive)
        {
        	
            if (foreground)
            {
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.drawImage(this.gameLogo,
                		(this.screenWidth - this.gameLogo.getWidth()) >> 1,
                		(this.screenHeight / 2 - this.gameLogo.getHeight()) >> 1,
                        Graphics.LEFT | Graphics.TOP);
                if (starsEnabled)
                {
                    g.drawImage(largeScreen ? logoImages[2] : logo, startX,
                            startY, Graphics.LEFT | Graphics.TOP);

                    int starY = startY
                            + (((largeScreen ? logoImages[2] : logo).getHeight() - this.starImage
                                    .getHeight()) >> 1);

                    for (int i = 0; i < 5; i++)
                    {

                        drawStar(startX
                                + (largeScreen ? logoImages[2] : logo)
                                        .getWidth()
                                + spacing
                                + i
                                * (spacing + (this.starImage.getWidth() >> 1)),
                                starY,
                                i >= this.starCount ? this.starImage.getWidth() >> 1
                                        : 0, 0, g);
                    }

                } else
                {               
                    g.drawImage(largeScreen ? logoImages[2] : logo,
                    		this.screenWidth / 2, startY,
                            Graphics.HCENTER | Graphics.TOP);
                }
                // The sound question image is added at the bottom-left.
                g.drawImage(this.soundPrompt, 0, this.screenHeight
                        - this.soundPrompt.getHeight(), Graphics.LEFT
                        | Graphics.TOP);
            }

            return;
        }else 
        {
        	 
           if (foreground)
            {
                if (introRunning)
                {
                	
                    g.setColor(0);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    if (largeScreen)
                    {
                        paintStep(g);
                    } else
                    {                  
                        // Shift binds looser than minus, so this is (width - image width) >> 1,
                        // which centres the image.
                        g.drawImage(logoImages[stepIndex],
                                this.screenWidth - logoImages[stepIndex].getWidth() >> 1,
                                this.screenHeight - logoImages[stepIndex].getHeight() >> 1,
                                Graphics.LEFT | Graphics.TOP);

                    }
                } else
                {
                    // After the intro, only blacks out the clip area while the display switches
                    // away.
                    g.setColor(0);
                    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                } 
            } 
        }
    }

    /**
     * Only clears the reference; run ends through its phase flags, not through this.
     */
    private synchronized void stopThread()
    {
        if (this.thread != null)
        {
            this.thread = null;
        }
    }

    
    /**
     * Backgrounding saves the playback position and stops the music.
     */
    public final void hideNotify()
    {
        foreground = false;
        pauseSound();
    }
    
    public final void showNotify()
    {
        foreground = true;

        resumeSound();

    }

    /**
     * Each loop re-checks foreground, so phases only advance while the canvas is visible. Any
     * exception ends the splash at once through finally.
     */
    public final void run()
    {
        try
        {
            int i = 0;
            while (logoPhase)
            {
                if (foreground)
                {   
                    repaintRegion(-1);
                    Thread.sleep(500);
                    // The logo phase ends after three frames, about 1.5 s.
                    logoPhase = (++i) < 3;
                }
            }
            
            while (selectionActive)
            {
                if (foreground)
                {
                	repaintRegion(-1);
                    Thread.sleep(200);
                }
            }

            while (introRunning)
            {
                if (foreground)
                {             
                    if (largeScreen)
                    {
                        // Music starts with the first frame.
                        if (stepIndex == 0)
                        {
                            resumeSound();
                        }
                        repaintRegion(-1);
                        // serviceRepaints in repaintRegion has already painted this frame, so this
                        // sleep is how long it stays on screen.
                        Thread.sleep(this.animSteps[stepIndex][6]);
                        stepIndex++;
                        // Pads the frame so that at least frameDelay ms pass between time stamps;
                        // for example, 25 ms elapsed means 15 ms more.
                        if (lastFrameTime != 0)
                        {
                            long time = System.currentTimeMillis() - lastFrameTime;
                            if (time < frameDelay)
                            {
                                Thread.sleep(frameDelay - time);
                            }
                        }
                        lastFrameTime = System.currentTimeMillis();

                        if (stepIndex >= this.animSteps.length)
                        {
                            introRunning = false;
                        }
                    } else
                    {
                    	repaintRegion(-1);
                        // Small screens show each logo image for one second, three in all.
                        Thread.sleep(1000);
                        stepIndex++;
                        if (stepIndex >= logoImages.length)
                        {
                            introRunning = false;
                        }
                    }
                }
            }

        } catch (Exception localException)
        {
        } finally
        {
            stopThread();
            active = false;      
            // With no next screen the canvas stays current and keeps its resources.
            if (this.nextDisplayable != null)
            {
                active = false;
                Display.getDisplay(this.midlet).setCurrent(this.nextDisplayable);
                releaseResources();
            }
        }
    }

    /**
     * Loads everything from /gplus; an exception is swallowed and stops loading, leaving the
     * remaining images null.
     */
    private void loadImages()
    {
        try
        {
            starImage = Image.createImage("/gplus/star.png");
        	gameLogo = Image.createImage("/gplus/gameLogo.png");
            soundPrompt = Image.createImage("/gplus/soundAsk.png");
      
            // Six frames for the large-screen animation and three for the small slideshow, loaded
            // from logo0.png up to logo5.png or logo2.png.
            logoImages = new Image[largeScreen ? 6 : 3];
            for (int i = 0; i < logoImages.length; i++)
            {
            	logoImages[i] = Image.createImage("/gplus/logo" + (i) + ".png");
            }

            if (largeScreen)
            {
                background = Image.createImage("/gplus/bg.png");
                logoVariantA = Image.createImage("/gplus/logo51.png");
                logoVariantB = Image.createImage("/gplus/logo52.png");
             
                // Slot positions and offsets are tuned for 208x208 and for heights 240 and 320;
                // other sizes keep the defaults and zero offsets.
                switch (this.screenHeight)
                {
                    case 208:
                        if (this.screenWidth == 208)
                        {
                            starXs[0] = 46;
                            starXs[1] = 102;
                            starXs[2] = 165;
                        }
                        break;
                    case 240:
                        starXs[0] = 60;
                        starXs[1] = 161;
                        starXs[2] = 251;
                        logoYOffset = 20;
                        variantYOffset = 0;
                        break;
                    case 320:
                        starXs[0] = 49;
                        starXs[1] = 120;
                        starXs[2] = 190;
                        logoYOffset = 58;
                        variantYOffset = 38;
                        break;
                    default:
                        break;
                }
            } else
            {         
                logo = Image.createImage("/gplus/logoo.png");
            }
            spacing = 2;
            // Centres a row made of the logoImages[2] width, a gap, and five half-width stars each
            // with its gap; for example, width 176, logo 60, star 20 and spacing 2 give (176 - 60
            // - 60 - 2) >> 1 = 27.
            startX = (this.screenWidth 
            		- (5 * (spacing + (starImage.getWidth() >> 1))) 
            		- logoImages[2].getWidth() 
            		- spacing) >> 1;
            // The logo row starts at mid-height.
            startY = this.screenHeight >> 1;
        } catch (Exception localException)
        {
        }
    }

    /**
     * Loads sound only when the question will be asked on a large screen. realize and prefetch run
     * now so that start in resumeSound begins quickly. Any other soundType leaves player null, and
     * the resulting exception is swallowed, so no music plays.
     */
    private void createPlayer()
    {
        if (selectionActive && largeScreen)
        {
            try
            {
                switch (this.soundType)
                {
                    case 0:
                        this.player = Manager
                                .createPlayer(this.midlet.getClass()
                                        .getResourceAsStream(
                                                "/gplus/sound1.mid"),
                                        "audio/midi");
                        break;
                    case 1:
                        this.player = Manager
                                .createPlayer(this.midlet.getClass()
                                        .getResourceAsStream(
                                                "/gplus/sound1.wav"),
                                        "audio/x-wav");
                        break;
                    case 2:
                        this.player = Manager
                                .createPlayer(this.midlet.getClass()
                                        .getResourceAsStream(
                                                "/gplus/sound1.mp3"),
                                        "audio/mpeg");
                        break;
                }

                this.player.realize();
                this.player.prefetch();
            } catch (Exception localException)
            {
            }
        }
    }

    /**
     * Turns the volume to full where supported, resumes from the saved position if there is one,
     * and yields so playback can begin.
     */
    private void resumeSound()
    {
        if ((soundEnabled) && (largeScreen))
        {
            try
            {
                if (this.player != null)
                {
                    VolumeControl volume = (VolumeControl) this.player
                            .getControl("VolumeControl");

                    if (volume != null)
                    {
                        volume.setLevel(100);
                    }
                    if (mediaPosition > 0L)
                    {
                        this.player.setMediaTime(mediaPosition);
                    }
                    this.player.start();
                    Thread.yield();
                }
            } catch (Exception localException)
            {
            }
        }
    }

    /**
     * Saves the current position before stopping, so resumeSound can continue from it.
     */
    private void pauseSound()
    {
        if (soundEnabled && largeScreen)
        {
            try
            {
                if (this.player != null)
                {
                    if (mediaPosition > 0L)
                    {
                        mediaPosition = 0;
                    }
                    mediaPosition = this.player.getMediaTime();
                    this.player.stop();
                }
            } catch (Exception localException)
            {
            }
        }
    }

    /**
     * Drops all image references and stops and closes the player, so the next screen gets the
     * memory.
     */
    private void releaseResources()
    {
        this.gameLogo = null;
        this.soundPrompt = null;
        this.starImage = null;
        this.background = null;
        for (int i = 0; i < this.logoImages.length; i++)
        {
            this.logoImages[i] = null;
        }
        this.logoImages = null;
        this.logoVariantA = null;
        this.logoVariantB = null;
        this.logo = null;
        if (this.player != null)
        {
            try
            {
                this.player.stop();
                this.player.close();
                this.player = null;
            } catch (Exception localException)
            {
            }
        }
    }

    /**
     * Draws one large-screen frame from animSteps[stepIndex] over the background; see animSteps
     * for how kinds and offsets map to images.
     */
    private void paintStep(Graphics g)
    {
        if (largeScreen)
        {
        	
            g.drawImage(background, 0, 0, 0);
            for (int i = 0; i < 3; i++)
            {
                // -1 marks a slot that is not drawn in this step
                if (this.animSteps[stepIndex][(i * 2)] != -1)
                {
                    int x = this.starXs[i];
                    if (this.animSteps[stepIndex][(i * 2)] == 3)
                    {
                        x = this.starXs[0];
                    } else if (this.animSteps[stepIndex][(i * 2)] == 4)
                    {
                        x = this.starXs[2];
                    }
                    if (this.animSteps[stepIndex][(i * 2)] == 5)
                    {
                        // Variant logos in the second and third slots are nudged one pixel left.
                        int[] variantDx = new int[] { 0, -1, -1 };
                        // Offset 18 draws logoVariantA, 15 draws logoImages[5] centred, -2 draws
                        // logoVariantB, and 0 draws nothing for this slot.
                        if (this.animSteps[stepIndex][(i * 2 + 1)] == animOffsets[0])
                        {
                            g.drawImage(logoVariantA,x + variantDx[i], 73 + variantYOffset,
                                    Graphics.HCENTER 
                                    | Graphics.TOP);

                        }else if (this.animSteps[stepIndex][(i * 2 + 1)] == animOffsets[1])
                        {
                            g.drawImage(logoImages[this.animSteps[stepIndex][(i * 2)]],
                            		x ,	100 + logoYOffset,
                            		Graphics.HCENTER | Graphics.VCENTER);

                        } else if (this.animSteps[stepIndex][(i * 2 + 1)] == animOffsets[2])
                        {
                            g.drawImage(logoVariantB, x + variantDx[i], 72 + variantYOffset,
                                    Graphics.HCENTER | Graphics.TOP);
                        }
                    } else
                    {
                    	
                        g.drawImage(logoImages[this.animSteps[stepIndex][(i * 2)]],
                                x,100 + this.animSteps[stepIndex][(i * 2 + 1)] + logoYOffset,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        }
    }
    
    /**
     * Index 0 covers the area from the top of the sound prompt down half a screen; every other
     * index covers the whole screen. serviceRepaints waits until paint has run.
     */
    private void repaintRegion(int index)
    {
    	int x = 0;
    	int y = 0;
    	int width = 0;
    	int height = 0;
        switch (index)
        {
        	case 0:
        		x = 0;
        		y = this.screenHeight - this.soundPrompt.getHeight();
        		width = this.screenWidth;
        		height = this.screenHeight >> 1;
        		
        		break;
			default:
				x = 0;
				y = 0;
				width = this.screenWidth;
				height = this.screenHeight;
				break;
        }
        repaint(x,y,width,height);
		serviceRepaints();
    }
    
    /**
     * Clips to a half-width cell at x, y and draws the star image shifted left by tx, so tx 0
     * shows its left half and half the width shows its right half; the full-screen clip is then
     * restored.
     */
    private void drawStar(int x, int y, int tx, int ty, Graphics g)
    {
        g.setClip(x, y, this.starImage.getWidth() >> 1, this.starImage
                .getHeight());
        g.drawImage(this.starImage, x - tx, y - ty, 
                Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
}
