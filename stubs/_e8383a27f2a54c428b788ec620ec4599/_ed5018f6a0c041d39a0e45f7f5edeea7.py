#&&&ExampleSystem
#@@@4e86ac873b6f4374af3c7e13c0b5fd3a
"""Generated system configuration ExampleSystem: the example vehicle, no interface assignments."""
