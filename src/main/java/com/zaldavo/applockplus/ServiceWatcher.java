package com.zaldavo.applockplus;

// polls the guard service every half second
class ServiceWatcher implements Runnable
{
    final ActiveGuard guard;

    ServiceWatcher(ActiveGuard guardVar)
    {
        guard = guardVar;
    }

    @Override
    public void run()
    {
        // loop while the service is set to run
        while (ActiveGuard.runService)
        {
            try
            {
                // Re-read on every pass: a start intent with runService=false ends the loop after
                // stopping the service, and a missing extra counts as true.
                ActiveGuard.runService = guard.startIntent.getBooleanExtra("runService", true);

                if (ActiveGuard.runService)
                {
                    if (!ActiveGuard.lockShown)
                    {
                        guard.checkForegroundApp();
                        guard.enforceNetworkProtection();
                    } else // locking window is engaged
                    {
                        guard.waitForLockDismissed();
                    }
                } else // service was just shut off, stop it
                {
                    guard.stopSelf();
                }

                // The service is polled every 500 ms; an interrupt only skips this sleep, and the
                // loop goes on while runService holds.
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
