/*
 * Stand-in adapter, not part of the game: MicroEmulator's Connector opens a URL scheme X through a
 * class org.microemu.cldc.X.Connection, and MicroEmulator 2.0.4 ships none for btspp. This one
 * hands btspp URLs on to BlueCove, which does the work. It goes on the emulator's classpath
 * (target/pairs-1.0-stubs.jar), not into the MIDlet jar.
 */
package org.microemu.cldc.btspp;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ClosedConnection {

    public javax.microedition.io.Connection open(String name) throws IOException {
        return MicroeditionConnector.open(name);
    }
}
