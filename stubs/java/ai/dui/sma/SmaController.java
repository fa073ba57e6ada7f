package ai.dui.sma;

/**
 * Stand-in for the DUI SDK's SMA device controller (ai.dui.sma.SmaController): a device that
 * provides the speech audio itself. Plain stand-in: prints each call, provideSpeech answers 0.
 */
public class SmaController {

    public int provideSpeech() {
        System.out.println("SMA provideSpeech");
        return 0;
    }

    public void endSpeech() {
        System.out.println("SMA endSpeech");
    }
}
