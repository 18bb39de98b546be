/*
 * Sends a prebuilt RkeCommand by passing its right index and command value to CommandExecutor with
 * no additional content. The command is logged when the returned Single is subscribed.
 */
package com.solraria.cosma.honda.internal.rke;

import com.solraria.cosma.honda.rke.RkeCommand;
import com.solraria.cosma.honda.rke.RkeResponse;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;

public class RkeCommandExecutor {
    private final CommandExecutor commandExecutor;

    public RkeCommandExecutor(CommandExecutor commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    public Single<RkeResponse> sendRkeCommand(RkeCommand rkeCommand) {
        return commandExecutor.sendRkeCommand(rkeCommand.getRightIndex(),
                rkeCommand.getCommandValue())
                .doOnSubscribe(empty -> Plop.d("[RKE] Send RKE command: %s", rkeCommand));
    }
}
