#&&&HighBeam
#@@@4e86ac873b6f4374af3c7e13c0b5fd3a
"""Generated test case HighBeam: high beam lamps draw current when switched on (fails: the right
lamp is broken)."""

VOLTAGE = 12.6
LAMP_POWER = {"left": 60.0, "right": 0.0}


def run(testrunner):
    for side, power in sorted(LAMP_POWER.items()):
        current = power / VOLTAGE
        testrunner.log("High beam %s: %.2f A" % (side, current))
        assert current >= 3.0, "High beam %s draws %.2f A, expected at least 3 A" % (side, current)
