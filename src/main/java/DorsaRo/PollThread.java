package DorsaRo;

/**
 * Refreshes the tools view once each time the simulator sets scanRequested, then clears that flag. While
 * paused is set it sleeps 200 ms per pass.
 */
final class PollThread implements Runnable {
   Thread thread;
   boolean stopRequested;
   private final DeviceState simulator;

    public PollThread(DeviceState simulator) {
      this.simulator = simulator;
      this.stopRequested = false;
      this.thread = new Thread(this, "Simulate Thread");
      this.thread.setPriority(3);
      this.thread.start();
   }

    public final void run() {
      while(!this.stopRequested) {
         if (this.simulator.paused) {
            try {
               Thread.sleep(200L);
            } catch (Exception ignored) {
            }
         } else if (this.simulator.scanRequested) {
            this.simulator.app.executor.run();
            if (this.simulator.scanCount == 0 && TL50.monitorFrame.isVisible()) {
               TL50.monitorFrame.canvas.showDate();
               TL50.monitorFrame.canvas.showTime();
            }

            // scanCount runs from 0 to 128 and resets on reaching 129. Passes 64 and 128 update
            // the simulator window and request a GC. The pass after a reset, at scanCount 0, redraws the
            // View Variables clock.
            ++this.simulator.scanCount;
            if (this.simulator.scanCount % 64 == 0) {
               TL50.simulatorWindow.syncDisplay();
               Runtime.getRuntime().gc();
            }

            if (this.simulator.scanCount > 128) {
               this.simulator.scanCount = 0;
            }

            this.simulator.scanRequested = false;
         }
      }

   }
}
