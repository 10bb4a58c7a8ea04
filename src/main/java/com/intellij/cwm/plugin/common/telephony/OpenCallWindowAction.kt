package com.intellij.cwm.plugin.common.telephony

import com.intellij.openapi.project.Project
import java.awt.EventQueue
import javax.swing.JFrame

class OpenCallWindowAction {
    companion object {
        // Shows the project's call window on the event thread; closing it disposes it.
        fun openCallWindow(project: Project) {
            EventQueue.invokeLater {
                JFrame("Call").apply {
                    defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
                    setSize(320, 240)
                    isVisible = true
                }
            }
        }
    }
}
