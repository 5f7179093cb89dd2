#&&&Examples
#@@@
"""Generated package Examples of the example model."""
