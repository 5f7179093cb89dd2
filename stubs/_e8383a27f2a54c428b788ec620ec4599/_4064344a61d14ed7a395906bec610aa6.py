#&&&LowBeam
#@@@4e86ac873b6f4374af3c7e13c0b5fd3a
"""Generated test case LowBeam: low beam lamps draw current when switched on (passes)."""

VOLTAGE = 12.6
LAMP_POWER = {"left": 55.0, "right": 55.0}


def run(testrunner):
    for side, power in sorted(LAMP_POWER.items()):
        current = power / VOLTAGE
        testrunner.log("Low beam %s: %.2f A" % (side, current))
        testrunner.subtest("Low beam " + side, "PASS" if 3.0 <= current <= 6.0 else "FAIL",
                           current="%.2f A" % current)
