// Real drawing, so that the launcher's screen command shows what the game view draws.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.jalbevex.bloodtype;

import org.robolectric.annotation.GraphicsMode;
