// Stand-in of the lock-box framework's upload contract (outside code no registry serves).
package com.brivono.fs.trframework;

import org.json.JSONObject;

interface JsonConvertible {
	JSONObject toJson();
}
