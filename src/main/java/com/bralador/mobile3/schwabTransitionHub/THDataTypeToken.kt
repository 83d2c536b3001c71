/*
 * Gives Gson the nullable THData type for parsing hub JSON.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.google.gson.reflect.TypeToken

class THDataTypeToken : TypeToken<THData?>() {}
