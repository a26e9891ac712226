/*
 * Subclasses the shared table log service without adding or overriding anything.
 */
package com.ralretia.tt.server;

import com.ralretia.game.server.TableLogService;

public class TTTableLogService extends TableLogService {
}
