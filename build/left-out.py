#!/usr/bin/env python3
"""Recomputes build/left-out.txt: the files of src/main/java that don't compile yet, each with its reason.

Compiles every file (with stubs/java and the R classes), leaves out the files that fail and then those that
fail for want of a left-out file, and repeats until the rest compiles. Run after `mvn -q generate-sources`
(it needs target/compile.classpath, the AAR classes in target/classes and the R classes).
Usage: build/left-out.py   (target/javac-errors.txt keeps the first round's errors: those of each file itself,
before any file is left out; the reasons in the list after the first round are often a left-out file.)
"""
import os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
SRC = 'src/main/java'
ERR = re.compile(r'^(\S+\.java):(\d+): error: (.*)$')


def sources(root):
    return [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith('.java')]


def main():
    cp = open('target/compile.classpath').read().strip() + os.pathsep + 'target/classes'
    lombok = [p for p in cp.split(os.pathsep) if 'lombok' in p]
    fixed = sources('stubs/java') + sources('target/generated-sources/r')
    left = {}
    app = sorted(sources(SRC))
    while True:
        todo = [f for f in app if f not in left]
        with tempfile.TemporaryDirectory() as out:
            with open(os.path.join(out, 'files'), 'w') as fl:
                fl.write('\n'.join(todo + fixed))
            run = subprocess.run(['javac', '-J-Xmx6g', '-d', out, '-cp', cp, '-processorpath', os.pathsep.join(lombok),
                                  '-encoding', 'UTF-8', '--release', '17', '-nowarn', '-Xmaxerrs', '1000000',
                                  '-XDshould-stop.ifError=FLOW', '@' + os.path.join(out, 'files')],
                                 capture_output=True, text=True)
        lines = run.stdout.splitlines() + run.stderr.splitlines()
        if not left:
            # the first round compiles every file together: its errors are the real ones, not the cascade
            with open('target/javac-errors.txt', 'w') as f:
                f.write('\n'.join(lines) + '\n')
        failed = {}
        for i, line in enumerate(lines):
            m = ERR.match(line)
            if not m:
                continue
            path, msg = os.path.normpath(m.group(1)), m.group(3)
            for extra in lines[i + 1:i + 5]:
                if extra.strip().startswith('symbol:'):
                    msg += ': ' + ' '.join(extra.split('symbol:', 1)[1].split())
                    break
            if not path.startswith(SRC + os.sep):
                sys.exit('%s does not compile: %s' % (path, msg))
            failed.setdefault(path, msg)
        if run.returncode == 0 and not failed:
            break
        if not failed:
            sys.exit('javac failed:\n' + run.stderr[-3000:])
        left.update(failed)
        print('round: %d failed, %d left out' % (len(failed), len(left)), flush=True)
    with open('build/left-out.txt', 'w') as f:
        for path in sorted(left):
            f.write('%s\t%s\n' % (os.path.relpath(path, SRC), left[path].replace('\t', ' ')))
    print('%d of %d files left out' % (len(left), len(app)))


if __name__ == '__main__':
    main()
