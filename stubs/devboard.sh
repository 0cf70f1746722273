#!/usr/bin/env bash
# Stand-in for the sensor dev board, a device that is not rebuilt here. It makes a virtual serial
# port with socat, linked at /dev/ttyACM0 so that the program finds it as Serial.list()[0], and
# sends to the program whatever it reads on standard input, such as a typed frame #125.3045.20%
# (node 1, 25.30 C, 45.20 %RH). Start it before the program; it needs socat and write access to /dev.
exec socat -u STDIN PTY,link=/dev/ttyACM0,raw,echo=0
